package jp.co.talrilia.base.util;

import java.io.Serializable;

/**
 * 複数の単語からなる語。表の見出しなどで単語ごとに改行して表示できるよう、単語を分けて持つ。
 */
public class BcWordPack implements Serializable {
	private static final long serialVersionUID = 1L;

	/** HTML 表示で単語ごとに改行するか */
	public final boolean lineBreak;
	/** 単語を空白なしでつなぐか（日本語は true、英語は false で空白区切り） */
	public final boolean connectWord;
	/** 単語 */
	public final String[] words;

	public BcWordPack(boolean lineBreak, boolean connectWord, String... words) {
		this.lineBreak = lineBreak;
		this.connectWord = connectWord;
		this.words = words;
	}

	/**
	 * 改行なしの1行の文字列にする。
	 *
	 * @return 単語をつないだ文字列
	 */
	public String toPlain() {
		return String.join(this.connectWord ? "" : " ", this.words);
	}

	/**
	 * HTML にする。lineBreak なら単語ごとに &lt;br&gt; で改行し、そうでなければ toPlain() と同じにつなぐ。
	 * 単語の &amp; &lt; &gt; &quot; は文字参照にする。
	 *
	 * @return HTML
	 */
	public String toHtml() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.words.length; i++) {
			if (i > 0) {
				sb.append(this.lineBreak ? "<br>" : (this.connectWord ? "" : " "));
			}
			sb.append(this.words[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
		}
		return sb.toString();
	}

	/** 文字列連結で使われるので toPlain() と同じ。 */
	@Override
	public String toString() {
		return toPlain();
	}
}
