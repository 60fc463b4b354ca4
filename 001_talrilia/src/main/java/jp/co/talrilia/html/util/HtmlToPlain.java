/*
 * Flattens an HTML fragment to one line of text in three passes. First, each br tag and the
 * whitespace around it is replaced by a space only when the characters on both sides are ASCII.
 * Then every remaining tag is removed. Finally, a fixed set of character references is turned back
 * into characters. A null input gives an empty builder.
 */
package jp.co.talrilia.html.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML の断片（表示名など）を 1 行の文字列にする。
 * br は単語の区切りとして、前後とも ASCII の文字なら空白に、そうでなければ何もなしにする（EtcHtmlUtil.toHtml の逆）。
 * ほかのタグは取り除き、文字参照は文字に戻す。
 */
public class HtmlToPlain {

	/**
	 * Takes in the whitespace around the tag, so "a <br> b" becomes "a b" rather than keeping the
	 * original spaces.
	 */
	private static final Pattern BR = Pattern.compile("\\s*<br\\s*/?>\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	public StringBuilder toPlain(String html) {
		StringBuilder sb = new StringBuilder();
		if (html == null) {
			return sb;
		}
		Matcher br = BR.matcher(html);
		int pos = 0;
		while (br.find()) {
			String before = html.substring(pos, br.start());
			sb.append(before);
			// Example: "abc<br>def" gives "abc def", while a br between two Japanese characters
			// joins them with nothing.
			boolean asciiBefore = !before.isEmpty() && before.charAt(before.length() - 1) < 0x80;
			boolean asciiAfter = br.end() < html.length() && html.charAt(br.end()) < 0x80;
			// A br at the very start or end adds no space, so "<br>abc<br>" gives "abc".
			if (sb.length() > 0 && br.end() < html.length() && asciiBefore && asciiAfter) {
				sb.append(' ');
			}
			pos = br.end();
		}
		sb.append(html.substring(pos));
		// Tags are removed only after br handling, so a tag next to a br counts as the neighbour:
		// in "</b><br>x" the '>' is ASCII, so a space is kept.
		String text = TAG.matcher(sb).replaceAll("");
		Matcher entity = ENTITY.matcher(text);
		StringBuilder result = new StringBuilder();
		while (entity.find()) {
			// quoteReplacement is needed because a decoded character such as '$' or '\' would
			// otherwise be read as group syntax.
			entity.appendReplacement(result, Matcher.quoteReplacement(decode(entity.group(1))));
		}
		entity.appendTail(result);
		return result;
	}

	private static String decode(String name) {
		return switch (name) {
		case "amp" -> "&";
		case "lt" -> "<";
		case "gt" -> ">";
		case "quot" -> "\"";
		case "apos" -> "'";
		case "nbsp" -> " ";
		// "#x41" is read as hex and "#65" as decimal, both giving "A"; a number beyond int range
		// or outside Unicode makes parseInt or toChars throw.
		default -> new String(Character.toChars(name.startsWith("#x") || name.startsWith("#X")
				? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
		};
	}
}
