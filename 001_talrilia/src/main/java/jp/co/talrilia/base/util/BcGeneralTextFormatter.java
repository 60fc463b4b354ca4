/*
 * Left-pads text with a fill character up to a fixed length.
 */
package jp.co.talrilia.base.util;

/**
 * 文字列を指定の桁数まで、先頭に埋め文字を詰めて右寄せにする書式化です. 例: 桁数5、'0' で "123" → "00123".
 * 桁数以上の文字列、null、空文字はそのままです.
 */
public class BcGeneralTextFormatter implements BcTextFormatter {

	/** 桁数 */
	protected final int maxLength;
	/** 埋め文字 */
	protected final char initChar;

	public BcGeneralTextFormatter(int maxLength, char initChar) {
		this.maxLength = maxLength;
		this.initChar = initChar;
	}

	@Override
	public String format(String text) throws Exception {
		// A zero or negative maxLength therefore returns every text unchanged.
		if (text == null || text.isEmpty() || text.length() >= maxLength) {
			return text;
		}
		StringBuilder sb = new StringBuilder(maxLength);
		// The loop runs maxLength minus the text length times; with maxLength 5 and "7" it adds
		// four fill characters, giving "00007".
		for (int i = text.length(); i < maxLength; i++) {
			sb.append(initChar);
		}
		return sb.append(text).toString();
	}
}
