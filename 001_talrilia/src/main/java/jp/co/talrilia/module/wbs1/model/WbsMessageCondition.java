package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.module.cmsv.common.CmsvConstants;

/**
 * メッセージ一覧の絞り込み条件 (暗号化した URL パラメータで渡す).
 */
public class WbsMessageCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/** メッセージの種類 */
	public CmsvConstants.MessageCategory messageCategory;

	/** 送信元の人のID */
	public String source;

	/** 宛先の人のID */
	public String destination;

	/** メッセージの状態 (NULL は絞らない) */
	public CmsvConstants.MessageStatus messageStatus;
}
