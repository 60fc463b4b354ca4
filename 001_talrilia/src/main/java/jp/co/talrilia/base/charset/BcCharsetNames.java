/*
 * Charset names, each holding the spelling used by both Java and MIME.
 */
package jp.co.talrilia.base.charset;

/**
 * 文字コード名(Java と MIME で通じる名前).
 */
public enum BcCharsetNames {
	UTF_8("UTF-8"),
	ISO_2022_JP("ISO-2022-JP"),
	SJIS("Shift_JIS");

	public final String value;

	private BcCharsetNames(String value) {
		this.value = value;
	}
}
