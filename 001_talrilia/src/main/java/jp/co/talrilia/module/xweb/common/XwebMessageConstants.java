package jp.co.talrilia.module.xweb.common;

/**
 * メッセージの画面の定数.
 */
public class XwebMessageConstants {

	/** メッセージの画面の URL パラメータ名 */
	public enum MessageParam {
		/** メッセージの種類 (CmsvConstants.MessageCategory.id) */
		messageCategoryId,
		/** メッセージのID (-1 は新規作成) */
		messageId,
	}

	private XwebMessageConstants() {
	}
}
