/*
 * Checked exception carrying only a message, used to stop file processing partway.
 */
package jp.co.talrilia.module.xfil.common;

/**
 * ファイル処理を途中でやめるときの例外 (タイムアウトなどで Future が終わった)。
 */
public class XfilTempException extends Exception {

	private static final long serialVersionUID = 1L;

	public XfilTempException(String message) {
		super(message);
	}
}
