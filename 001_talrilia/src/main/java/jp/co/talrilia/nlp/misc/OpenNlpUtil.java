/*
 * Turns an OpenNLP Span, a half-open range of token indices, into text by joining the tokens it
 * covers, and builds a one-line log string from it.
 */
package jp.co.talrilia.nlp.misc;

import jp.co.talrilia.base.core.BcUnicode;

import opennlp.tools.util.Span;

/**
 * OpenNLP の Span (トークン番号の範囲) を文字列にする.
 */
public final class OpenNlpUtil {

	private OpenNlpUtil() {
	}

	/**
	 * span が指すトークンを空白 1 つで連結する. ["山田","太郎"] の [0..2) は "山田 太郎".
	 */
	public static String toString(Span span, String[] tokens) {
		StringBuilder sb = new StringBuilder();
		for (int i = span.getStart(); i < span.getEnd(); i++) {
			// The space goes only between tokens, so a one-token span gives the bare token and an
			// empty span gives "".
			if (i > span.getStart()) sb.append(BcUnicode.space.char_);
			sb.append(tokens[i]);
		}
		return sb.toString();
	}

	/**
	 * ログ用: 範囲、種類、確率と文字列.
	 */
	public static String createInfo(Span span, String[] tokens) {
		return "span=" + span.getStart() + "-" + span.getEnd()
				+ " type=" + span.getType()
				+ " prob=" + span.getProb()
				+ " text=" + toString(span, tokens);
	}
}
