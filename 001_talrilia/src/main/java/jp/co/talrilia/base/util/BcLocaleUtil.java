/*
 * Maps the default locale's language to ISO 639: a case-insensitive match of the Japanese code
 * gives Japanese, anything else English.
 */
package jp.co.talrilia.base.util;

import java.util.Locale;

/**
 * ロケールのユーティリティ。
 */
public class BcLocaleUtil {

	/**
	 * JVM の既定ロケールの言語を返す。日本語以外の言語はすべて英語とする。
	 *
	 * @return 言語
	 */
	public static BcISO.ISO_639 getIso639() {
		String language = Locale.getDefault().getLanguage();
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(language)) {
			return BcISO.ISO_639.Japanese;
		}
		return BcISO.ISO_639.English;
	}
}
