/*
 * Mutable id, class, style, title and data-* values; HtmlBuilder.toAttributeList writes each
 * non-null one as an attribute.
 */
package jp.co.talrilia.html.common;

import java.util.Collection;

/**
 * どの要素にも付けられる属性。null の項目は書かれない。
 */
public class HtmlGlobalAttribute {

	public String id;
	/** class 属性（空白区切り） */
	public String clazz;
	public String style;
	public String title;
	/** data-* 属性 */
	public Collection<HtmlDataAttribute> dataAttributeCollection;
}
