/*
 * Escapes regex metacharacters by putting a backslash before each one, so the result matches the
 * input literally. For example, "a.b" becomes "a\\.b".
 */
package jp.co.talrilia.base.util;

/**
 * 正規表現の共通処理です.
 */
public final class BcRegexUtil {

	/** 正規表現のメタ文字 */
	private static final String META_CHARS = "\\^$.|?*+()[]{}";

	private BcRegexUtil() {
	}

	/**
	 * 正規表現のメタ文字の前に「\」を付け、文字列そのものに一致する正規表現にします. 例: "." → "\\."
	 */
	public static String escapEncode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The backslash itself is in META_CHARS, so a single "\" in the input comes out as
			// "\\".
			if (META_CHARS.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
