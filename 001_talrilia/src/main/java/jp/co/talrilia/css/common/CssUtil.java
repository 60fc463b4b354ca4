package jp.co.talrilia.css.common;

import jp.co.talrilia.html.util.HtmlUtil;

/**
 * CSS のユーティリティ
 */
public final class CssUtil {

	private CssUtil() {
	}

	/** 定数名を CSS の名前にする。例: "font_size" は "font-size"。 */
	public static String underScoreToHyphen(String name) {
		return name.replace('_', '-');
	}

	/** スタイルシートを読み込む link タグ */
	public static String cssLink(String href) {
		return "<link rel=\"stylesheet\" href=\"" + HtmlUtil.encodeNotLineFeed(href) + "\">";
	}
}
