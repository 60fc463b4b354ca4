/*
 * Mutable int holder; toString prints the current value in decimal.
 */
package jp.co.talrilia.base.core;

/**
 * 書き換え可能な int の入れ物(メソッド間でカウンタを共有するため).
 */
public class BcInteger {

	public int value;

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
