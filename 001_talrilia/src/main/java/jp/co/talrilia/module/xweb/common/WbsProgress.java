package jp.co.talrilia.module.xweb.common;

import java.io.Serializable;

/**
 * 時間のかかる処理の進み具合 (画面へ JSON で返す)。
 */
public class WbsProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状態 (WbxConstants.ProgressStatus の id) */
	public int statusId;

	/** メッセージ */
	public String message;

	/** 画面に入れる HTML など */
	public String data;
}
