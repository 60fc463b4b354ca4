package jp.co.talrilia.html.component;

import jp.co.talrilia.html.common.HtmlGlobalAttribute;

/**
 * 画面部品（Web HTML Component）の基底。WhcBuilder が HTML にする。
 */
public abstract class WhcComponent {

	/** タグにそのまま書く属性の文字列（例: onchange="..."） */
	public String script;

	/** id, class, style など。null なら付けない。 */
	HtmlGlobalAttribute globalAttribute;

	public void setGlobalAttribute(HtmlGlobalAttribute globalAttribute) {
		this.globalAttribute = globalAttribute;
	}
}
