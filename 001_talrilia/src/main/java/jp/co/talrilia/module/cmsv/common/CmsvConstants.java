package jp.co.talrilia.module.cmsv.common;

/**
 * メッセージ（コミュニケーション）の定数.
 */
public class CmsvConstants {

	/** メッセージの種類 */
	public enum MessageCategory {
		/** 会員どうしのメッセージ */
		message(1),
		/** メール */
		mail(2),
		/** 掲示板 */
		bulletinBoard(3),
		;

		/** ID（URL パラメータの値） */
		public final int id;

		private MessageCategory(int id) {
			this.id = id;
		}
	}

	/** メッセージの状態（NULL は状態で絞らない） */
	public enum MessageStatus {
		NULL,
		/** 未読 */
		NotOpened,
		/** 既読 */
		Opened,
		/** 送信済み */
		Sent,
		/** 下書き */
		Draft,
	}

	private CmsvConstants() {
	}
}
