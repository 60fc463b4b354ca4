/*
 * Serializable result of a registration request holding the crawler id and accepted count, printed
 * by toString as, for example, crawlerId=4 targetCount=2.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;

/**
 * ドロップしたファイルの登録の受付結果。
 */
public class XfilAnalysisResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 登録に使うクローラのID */
	public long crawlerId;

	/** 受け付けたファイルとフォルダの数 */
	public int targetCount;

	@Override
	public String toString() {
		return "crawlerId=" + crawlerId + " targetCount=" + targetCount;
	}
}
