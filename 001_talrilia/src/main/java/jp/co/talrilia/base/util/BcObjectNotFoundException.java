/*
 * Checked exception signalling that a sought object such as a record, file or class was not found.
 */
package jp.co.talrilia.base.util;

/**
 * 求めるオブジェクト（レコード、ファイル、クラスなど）が見つからないときの例外。
 */
public class BcObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public BcObjectNotFoundException() {
		super();
	}

	public BcObjectNotFoundException(String message) {
		super(message);
	}
}
