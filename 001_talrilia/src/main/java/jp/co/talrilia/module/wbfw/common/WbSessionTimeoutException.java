/*
 * A checked exception signalling that a session is missing or has expired; it carries only a
 * message.
 */
package jp.co.talrilia.module.wbfw.common;

/**
 * セッションが無い（期限切れ）ときの例外.
 */
public class WbSessionTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message メッセージ
	 */
	public WbSessionTimeoutException(String message) {
		super(message);
	}
}
