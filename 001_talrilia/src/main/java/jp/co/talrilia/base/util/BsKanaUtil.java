/*
 * Converts between half-width katakana, full-width katakana and hiragana. hanKanaToZenKana
 * normalizes runs of half-width characters with NFKC and, for type 1, shifts katakana down to
 * hiragana. hiraganaToZenKana applies the opposite shift. Both return null for null input.
 */
package jp.co.talrilia.base.util;

import java.text.Normalizer;

/**
 * かな文字の変換です.
 * <p>
 * 引数 kanaType は変換後の全角かなの種類で、1 は全角ひらがな、2 は全角カタカナです.
 */
public final class BsKanaUtil {

	/** 全角ひらがな */
	private static final int HIRAGANA = 1;
	/** 全角カタカナ */
	private static final int KATAKANA = 2;

	/** ひらがなとカタカナのコードの差 */
	private static final int KANA_OFFSET = 'ア' - 'あ';

	private BsKanaUtil() {
	}

	/**
	 * 半角カタカナ(句読点、長音、濁点、半濁点を含む)を全角かなにします. 濁点、半濁点は前の文字と合わせて1文字にします
	 * (例: "ｶﾞｯｺｳ" → "ガッコウ"). 他の文字はそのままです.
	 */
	public static String hanKanaToZenKana(String str, int kanaType) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			int start = i;
			// Collects a maximal run, so a voiced-sound mark is normalized together with the kana
			// before it; "ｶﾞ" becomes "ガ".
			while (i < str.length() && isHanKana(str.charAt(i))) {
				i++;
			}
			if (start < i) {
				// NFKC は半角カナを全角にし、濁点、半濁点を合成する
				sb.append(Normalizer.normalize(str.substring(start, i), Normalizer.Form.NFKC));
			} else {
				sb.append(str.charAt(i++));
			}
		}
		// Any kanaType other than 1 leaves katakana as is. With 1, the whole result is shifted, so
		// full-width katakana already in the input also become hiragana.
		return kanaType == HIRAGANA ? katakanaToHiragana(sb.toString()) : sb.toString();
	}

	/**
	 * ひらがなを kanaType の全角かなにします(2: カタカナ). 他の文字はそのままです.
	 */
	public static String hiraganaToZenKana(String str, int kanaType) {
		// Only type 2 converts; for type 1 or any other value the input comes back unchanged.
		if (str == null || kanaType != KATAKANA) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			// ぁ〜ゖ、ゝゞ
			if ((c >= 'ぁ' && c <= 'ゖ') || c == 'ゝ' || c == 'ゞ') {
				// The offset is 0x60, so 'あ' U+3042 becomes 'ア' U+30A2.
				c = (char) (c + KANA_OFFSET);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String katakanaToHiragana(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			if ((c >= 'ァ' && c <= 'ヶ') || c == 'ヽ' || c == 'ヾ') {
				c = (char) (c - KANA_OFFSET);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** 半角カナ、半角の句読点、かぎ括弧(U+FF61〜U+FF9F)か */
	private static boolean isHanKana(char c) {
		// NFKC maps these characters to full-width forms, e.g. U+FF61 to '。'.
		return c >= '\uFF61' && c <= '\uFF9F';
	}
}
