package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

/**
 * 画面を開いた URL のパラメータ (トークンに覚えておく)。
 */
public class WbsUrlParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 操作の種類 (Wbs1Constants.OperationMode の名前) */
	public String mode;

	/** 画面に渡す値 (例: 自分のプロフィールの画面では人のID) */
	public String param1;
}
