/*
 * Tests whether every character of a string lies inside one of a few fixed inclusive Unicode
 * blocks; null or empty strings never pass.
 */
package jp.co.talrilia.base.core;

/**
 * Unicode の文字範囲のユーティリティ.
 */
public final class BsUnicodeUtil {

	/** 文字の範囲(両端を含む). */
	public enum UnicodeRange {
		ひらがな('\u3040', '\u309F'),
		カタカナ('\u30A0', '\u30FF'),
		/** CJK 統合漢字. */
		漢字('\u4E00', '\u9FFF');

		public final char start;
		public final char end;

		private UnicodeRange(char start, char end) {
			this.start = start;
			this.end = end;
		}
	}

	private BsUnicodeUtil() {
	}

	/** 空でない str の全ての文字が range に入っていれば true. */
	public static boolean withinRange(String str, UnicodeRange range) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Compares UTF-16 code units, so a character outside the Basic Multilingual Plane
			// arrives as surrogates and fails every range.
			if (c < range.start || range.end < c) {
				return false;
			}
		}
		return true;
	}
}
