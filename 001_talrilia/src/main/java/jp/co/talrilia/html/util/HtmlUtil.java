/*
 * Escapes strings for HTML text and attributes, with or without turning line breaks into br. It
 * also builds anchor tags through the shared HtmlBuilder and tests file extensions for HTML.
 */
package jp.co.talrilia.html.util;

import jp.co.talrilia.html.common.HtmlBuilder;

/**
 * HTML 文字列のユーティリティ
 */
public final class HtmlUtil {

	private HtmlUtil() {
	}

	/**
	 * 文字列を HTML の本文・属性値として安全な形にする（&amp; &lt; &gt; &quot; &#39;）。
	 * 改行は &lt;br&gt; にする。null は空文字。
	 */
	public static String encode(String str) {
		String encoded = encodeNotLineFeed(str);
		// CRLF is replaced before lone CR and LF, so "a\r\nb" gives a single br, not two.
		return encoded.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
	}

	/**
	 * encode と同じだが改行はそのまま残す。属性値にもこちらを使う。
	 */
	public static String encodeNotLineFeed(String str) {
		if (str == null) {
			return "";
		}
		// The extra capacity leaves room for a few entities before the builder has to grow.
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&' -> sb.append("&amp;");
			case '<' -> sb.append("&lt;");
			case '>' -> sb.append("&gt;");
			case '"' -> sb.append("&quot;");
			// The apostrophe is written as a numeric reference, which works in HTML whether or not
			// the document type defines a named one.
			case '\'' -> sb.append("&#39;");
			default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * リンクのタグ。text はエンコードする。clazz, target は null なら書かない。
	 */
	public static String link(String href, String clazz, String target, String text) throws Exception {
		// text goes through encode, so its line breaks become br inside the link; href, clazz and
		// target are handed to HtmlBuilder unchanged.
		return HtmlBuilder.getInstance().a_start(href, clazz, target) + encode(text) + HtmlBuilder.getInstance().a_end();
	}

	/**
	 * 拡張子（ドットなし）が HTML のものなら true（大文字小文字は区別しない）
	 */
	public static boolean isHtml(String extention) {
		// A null extension gives false, because equalsIgnoreCase returns false for a null
		// argument.
		return "html".equalsIgnoreCase(extention) || "htm".equalsIgnoreCase(extention);
	}
}
