/*
 * Holds the web screens' fixed words in English or Japanese. Field initializers give the English
 * text, and getInstance returns either one shared English object or a Japanese one that is built
 * on demand and rewritten by setJapanese. The choice depends on the language BcLocaleUtil reports
 * at the time of the call.
 */
package jp.co.talrilia.module.wbfw.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * Web 画面の単語. 英語はフィールドの初期値、日本語は setJapanese() で置き換える.
 */
public class WbsWords extends BcAbstractWords implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final WbsWords en = new WbsWords();

	/**
	 * Stays null until a call first sees Japanese, then holds that one object for all later
	 * Japanese calls.
	 */
	private static WbsWords ja = null;

	private WbsWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * JVM のロケールの言語の単語を返す（日本語以外は英語）.
	 *
	 * @return 単語
	 */
	public static synchronized WbsWords getInstance() {
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(BcLocaleUtil.getIso639().code)) {
			if (ja == null) {
				ja = new WbsWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	public String _404_Not_Found = "404 Not Found.";
	public String Move_to_HOME = "Move to HOME";
	public String Error = "Error";
	public String An_error_has_occurred = "An error has occurred.";

	/** 日本語にする */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		_404_Not_Found = "404 ページが見つかりません。";
		Move_to_HOME = "HOMEに移動";
		Error = "エラー";
		An_error_has_occurred = "エラーが発生しました。";
	}
}
