/*
 * Builds short JavaScript statements for event attributes. submit, submit2 and locationHref pass
 * each string argument through toLiteral before placing it in the statement. toLiteral wraps a
 * value in single quotes and escapes backslash, quote, CR, LF and '<', so a form name or URL
 * cannot end the literal early.
 */
package jp.co.talrilia.web.javascript;

/**
 * イベント属性（onclick, onchange）に書く JavaScript を作る。結果は属性値として HtmlBuilder がエスケープする。
 */
public final class WbfJslUtil {

	private WbfJslUtil() {
	}

	/** name のフォームを送信する */
	public static String submit(String formName) {
		return "document.forms[" + toLiteral(formName) + "].submit();";
	}

	/** name のフォームを url へ送信する */
	public static String submit2(String formName, String url) {
		return "var f=document.forms[" + toLiteral(formName) + "];f.action=" + toLiteral(url) + ";f.submit();";
	}

	/** href へ移動する */
	public static String locationHref(String href) {
		return "location.href=" + toLiteral(href) + ";";
	}

	/** JavaScript の文字列リテラル（'...'）。null は null。 */
	public static String toLiteral(String str) {
		if (str == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\\' -> sb.append("\\\\");
			case '\'' -> sb.append("\\'");
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			// '<' is written as \x3c so a value such as "</script>" cannot close a surrounding
			// script element. For example, "a<b" becomes 'a\x3cb'.
			case '<' -> sb.append("\\x3c");
			default -> sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}
}
