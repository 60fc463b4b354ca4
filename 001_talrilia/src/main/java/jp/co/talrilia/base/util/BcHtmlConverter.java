package jp.co.talrilia.base.util;

/**
 * テキストを HTML の中でそのまま(プレーンテキストとして)表示できる形に変換します.
 */
public class BcHtmlConverter {

	/**
	 * HTML の特殊文字(&amp; &lt; &gt; &quot; &#39;)を文字参照にします.
	 *
	 * @param text テキスト. null は空として扱います
	 * @param lineBreak true: 改行(CRLF、LF、CR)を &lt;br&gt; にします
	 * @return 変換後の文字列
	 */
	public StringBuilder toPlain(String text, boolean lineBreak) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return sb;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\r':
			case '\n':
				if (!lineBreak) {
					sb.append(c);
				} else if (c == '\n' || i + 1 >= text.length() || text.charAt(i + 1) != '\n') {
					// CRLF は LF のところで1つの <br> にする
					sb.append("<br>");
				}
				break;
			default:
				sb.append(c);
			}
		}
		return sb;
	}
}
