/*
 * Checked exception for a requested kind or operation that is not handled; it carries only a
 * message.
 */
package jp.co.talrilia.base.util;

/**
 * 対応していない種別や操作を求められたときの例外。
 */
public class BsNotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	public BsNotSupportedException(String message) {
		super(message);
	}
}
