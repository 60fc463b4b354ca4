package jp.co.talrilia.html.common;

/**
 * data-* 属性。name "entity_id" は data-entity_id="..." として書かれる。
 */
public class HtmlDataAttribute {

	public final String name;
	public final String value;

	public HtmlDataAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
