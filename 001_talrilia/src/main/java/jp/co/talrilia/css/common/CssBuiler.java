/*
 * Builds the text of an HTML style attribute by appending "property: value;" declarations,
 * separated by single spaces, into one reusable buffer. The typed setters map each CSS property
 * constant to its hyphenated name and go through addElem, which skips null values, so optional
 * styles can be chained without checks. build() reads the buffer without clearing it, and clear()
 * resets it for reuse.
 */
package jp.co.talrilia.css.common;

import jp.co.talrilia.css.common.CssConstants.CssAlign;
import jp.co.talrilia.css.common.CssConstants.CssProperty;
import jp.co.talrilia.css.common.CssConstants.ObjectFit;
import jp.co.talrilia.css.common.CssConstants.justifyContent;
import jp.co.talrilia.html.common.HtmlConstants.HtmlColor;

/**
 * style 属性の値（"width: 100%; height: 14em;"）を組み立てる。メソッドは連鎖でき、clear() で空に戻して使い回せる。
 */
public class CssBuiler {

	/**
	 * Shared by every call on this instance; StringBuilder is not synchronized, so one builder
	 * should serve one thread at a time.
	 */
	private final StringBuilder sb = new StringBuilder();

	/** 宣言を 1 つ足す。値が null なら足さない。 */
	public CssBuiler addElem(String property, String value) {
		// Skipping null lets callers pass optional values directly; an empty string is still
		// appended, giving "width: ;".
		if (value != null) {
			// The space is added only between declarations, so width then height gives "width:
			// 100%; height: 14em;" with no leading or trailing space.
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(property).append(": ").append(value).append(';');
		}
		return this;
	}

	public CssBuiler addElem(CssProperty property, String value) {
		// Writes the hyphenated name, e.g. CssProperty.font_size writes "font-size".
		return addElem(property.value, value);
	}

	/** 組み立てた値。何もなければ空文字。 */
	public String build() {
		// Does not reset the buffer: calling build twice returns the same text, and later setters
		// keep appending to it.
		return sb.toString();
	}

	/** 組み立て中の宣言を捨てる */
	public CssBuiler clear() {
		sb.setLength(0);
		return this;
	}

	public CssBuiler background_color(String value) {
		return addElem(CssProperty.background_color, value);
	}

	public CssBuiler border(String value) {
		return addElem(CssProperty.border, value);
	}

	public CssBuiler color(String value) {
		return addElem(CssProperty.color, value);
	}

	public CssBuiler color(HtmlColor color) {
		// Writes the constant's code field as the value.
		return color(color.code);
	}

	public CssBuiler display(String value) {
		return addElem(CssProperty.display, value);
	}

	public CssBuiler font_size(String value) {
		return addElem(CssProperty.font_size, value);
	}

	public CssBuiler gap(String value) {
		return addElem(CssProperty.gap, value);
	}

	public CssBuiler height(String value) {
		return addElem(CssProperty.height, value);
	}

	public CssBuiler justify_content(justifyContent value) {
		// Writes the hyphenated value, so space_between becomes "space-between"; unlike the String
		// setters, a null argument throws instead of being skipped.
		return addElem(CssProperty.justify_content, value.value);
	}

	public CssBuiler margin_left(String value) {
		return addElem(CssProperty.margin_left, value);
	}

	public CssBuiler margin_right(String value) {
		return addElem(CssProperty.margin_right, value);
	}

	public CssBuiler margin_top(String value) {
		return addElem(CssProperty.margin_top, value);
	}

	public CssBuiler max_height(String value) {
		return addElem(CssProperty.max_height, value);
	}

	public CssBuiler max_width(String value) {
		return addElem(CssProperty.max_width, value);
	}

	public CssBuiler min_height(String value) {
		return addElem(CssProperty.min_height, value);
	}

	public CssBuiler min_width(String value) {
		return addElem(CssProperty.min_width, value);
	}

	public CssBuiler object_fit(ObjectFit value) {
		// The enum name is used as written, e.g. ObjectFit.cover writes "object-fit: cover;"; a
		// null argument throws.
		return addElem(CssProperty.object_fit, value.name());
	}

	public CssBuiler outline(String value) {
		return addElem(CssProperty.outline, value);
	}

	public CssBuiler padding(String value) {
		return addElem(CssProperty.padding, value);
	}

	public CssBuiler text_align(CssAlign value) {
		// text_align(CssAlign.center) writes "text-align: center;"; a null argument throws.
		return addElem(CssProperty.text_align, value.name());
	}

	public CssBuiler width(String value) {
		return addElem(CssProperty.width, value);
	}
}
