/*
 * Enum of named control, punctuation and fullwidth characters, each caching its char and a
 * one-character String that toString returns, so constants concatenate directly.
 */
package jp.co.talrilia.base.core;

/**
 * 名前付きの Unicode 文字. toString() はその文字の文字列.
 */
public enum BcUnicode {
	BS('\b'),
	HT('\t'),
	LF('\n'),
	FF('\f'),
	CR('\r'),
	SUB('\u001A'),
	space(' '),
	quotationMark('"'),
	percentSign('%'),
	apostrophe('\''),
	solidus('/'),
	reverseSolidus('\\'),
	FULLWIDTH_SPACE('\u3000'),
	HALFWIDTH_KATAKANA_MIDDLE_DOT('\uFF65');

	public final char char_;
	public final String string;

	private BcUnicode(char c) {
		this.char_ = c;
		this.string = String.valueOf(c);
	}

	@Override
	public String toString() {
		return string;
	}
}
