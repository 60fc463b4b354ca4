/*
 * An immutable name and value pair; tagStart skips pairs whose value is null.
 */
package jp.co.talrilia.html.common;

/**
 * タグの属性 1 つ（名前と値）。値は HtmlBuilder が書くときにエスケープする。
 */
public class HtmlTagAttribute {

	public final String name;
	public final String value;

	public HtmlTagAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
