package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.html.common.HtmlBuilder;

/**
 * Web 画面の HTML の部品.
 */
public final class HtmlUtil2 {

	private HtmlUtil2() {
	}

	/**
	 * 内容を POST のフォームで囲む. 送り先（action）は送るボタンのスクリプトが決める（WbfJslUtil.submit2）.
	 *
	 * @param formName フォームの名前
	 * @param content 内容の HTML
	 * @return フォーム
	 */
	public static StringBuilder form(String formName, String content) {
		HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(htmlBuilder.form_start(formName, null, "post", null));
		sb.append(content);
		sb.append(htmlBuilder.form_end());
		return sb;
	}
}
