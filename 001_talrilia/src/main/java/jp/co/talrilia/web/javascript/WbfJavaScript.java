package jp.co.talrilia.web.javascript;

import jp.co.talrilia.html.util.HtmlUtil;

/**
 * JavaScript をタグに書く属性の文字列にする（HtmlBuilder や画面部品の script に渡す形）
 */
public final class WbfJavaScript {

	private WbfJavaScript() {
	}

	/** 値が変わったときに script を実行する属性: onchange="..." */
	public static String onChange(String script) {
		return "onchange=\"" + HtmlUtil.encodeNotLineFeed(script) + "\"";
	}
}
