/*
 * Enum of glob pattern symbols; its single constant holds the any-string wildcard "*".
 */
package jp.co.talrilia.base.util;

/**
 * ファイル名のグロブパターンの記号です.
 */
public enum BsGlobUtil {

	/** 任意の文字列 */
	WILDCARD("*");

	/** 記号の文字列 */
	public final String string;

	private BsGlobUtil(String string) {
		this.string = string;
	}
}
