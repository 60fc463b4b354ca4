/*
 * Builds HTML fragments as strings from one shared instance. Most element methods turn an
 * HtmlGlobalAttribute into a list with toAttributeList and add tag-specific attributes to that
 * list. tagStart then renders the list, escaping each value and appending a raw script string. The
 * private start, classStart and element helpers combine these steps with body text and tagEnd.
 * Paired _start and _end methods leave the closing to the caller, and each method decides whether
 * a newline follows its tag.
 */
package jp.co.talrilia.html.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.html.common.HtmlConstants.HtmlAlign;
import jp.co.talrilia.html.common.HtmlConstants.HtmlButtonType;
import jp.co.talrilia.html.common.HtmlConstants.HtmlTag;
import jp.co.talrilia.html.util.HtmlUtil;

/**
 * HTML のタグを文字列で書くビルダー。状態を持たないので 1 つのインスタンスを共有できる。
 * <p>
 * 規則: 属性値はすべてエスケープする。本文は encode 引数が true のときだけエスケープする（HTML をそのまま
 * 渡す呼び出し元があるため）。script 引数はタグの中にそのまま書く属性の文字列（例: onchange="..."）。
 * xxx_start で開いたタグは xxx_end で閉じる。ブロック要素の終了タグの後には改行を付ける。
 */
public class HtmlBuilder {

	/**
	 * Holder idiom: the instance is created on the first call to getInstance, and class
	 * initialisation makes that happen once even across threads.
	 */
	private static final class SingletonHolder {
		private static final HtmlBuilder instance = new HtmlBuilder();
	}

	public static HtmlBuilder getInstance() {
		return SingletonHolder.instance;
	}

	/** 行区切り */
	public final String lineSep = "\n";

	/**
	 * The constructor is protected, so subclasses can exist while other callers go through
	 * getInstance.
	 */
	protected HtmlBuilder() {
	}

	/** 行区切りを返す */
	public String appLineSep() {
		return lineSep;
	}

	// --------------------------------------------------------------------------------
	// 属性とタグの基本
	// --------------------------------------------------------------------------------

	/**
	 * 本文用にエスケープする。lineFeed が true なら改行を &lt;br&gt; にする。null は空文字。
	 */
	public String encode(String text, boolean lineFeed) {
		return lineFeed ? HtmlUtil.encode(text) : HtmlUtil.encodeNotLineFeed(text);
	}

	/**
	 * id, class, style, title, data-* をこの順に属性リストにする。null の項目は入れない。
	 * 返すリストには呼び出し元が属性を足せる。
	 */
	public List<HtmlTagAttribute> toAttributeList(HtmlGlobalAttribute globalAttribute) {
		// A fresh list is made on each call, so callers may append to it freely; a null
		// globalAttribute yields an empty list.
		List<HtmlTagAttribute> list = new ArrayList<>();
		if (globalAttribute != null) {
			addTagAttribute(list, "id", globalAttribute.id);
			addTagAttribute(list, "class", globalAttribute.clazz);
			addTagAttribute(list, "style", globalAttribute.style);
			addTagAttribute(list, "title", globalAttribute.title);
			if (globalAttribute.dataAttributeCollection != null) {
				for (HtmlDataAttribute dataAttribute : globalAttribute.dataAttributeCollection) {
					// Each data entry becomes data-<name>; only the value is escaped later in
					// tagStart, and the name is written unchanged.
					addTagAttribute(list, "data-" + dataAttribute.name, dataAttribute.value);
				}
			}
		}
		return list;
	}

	/** 属性を足す。値が null なら足さない。 */
	public void addTagAttribute(List<HtmlTagAttribute> tagAttributeList, String name, String value) {
		if (value != null) {
			tagAttributeList.add(new HtmlTagAttribute(name, value));
		}
	}

	/**
	 * input 要素の属性。size, maxlength は 1 以上のときだけ、真偽の属性は true のときだけ、文字列は null 以外のときだけ入れる。
	 */
	public List<HtmlTagAttribute> toInputAttributeList(String type, String name, String value, int size, int maxlength, boolean disabled,
			boolean readonly, boolean multiple, String pattern, String placeholder, String list, String autocomplete) {
		List<HtmlTagAttribute> attributeList = new ArrayList<>();
		addTagAttribute(attributeList, "type", type);
		addTagAttribute(attributeList, "name", name);
		addTagAttribute(attributeList, "value", value);
		// -1 is the "not set" value that callers such as hidden and textField pass; 0 is omitted
		// as well.
		if (size > 0) {
			addTagAttribute(attributeList, "size", Integer.toString(size));
		}
		if (maxlength > 0) {
			addTagAttribute(attributeList, "maxlength", Integer.toString(maxlength));
		}
		addFlag(attributeList, "disabled", disabled);
		addFlag(attributeList, "readonly", readonly);
		addFlag(attributeList, "multiple", multiple);
		addTagAttribute(attributeList, "pattern", pattern);
		addTagAttribute(attributeList, "placeholder", placeholder);
		addTagAttribute(attributeList, "list", list);
		addTagAttribute(attributeList, "autocomplete", autocomplete);
		return attributeList;
	}

	/** 値のない真偽属性は name="name" の形で書く */
	private void addFlag(List<HtmlTagAttribute> list, String name, boolean on) {
		if (on) {
			// Boolean attributes use their own name as the value, for example disabled="disabled",
			// because tagStart always writes name="value".
			list.add(new HtmlTagAttribute(name, name));
		}
	}

	/**
	 * 開始タグ。属性値はエスケープし、script は空白 1 つの後にそのまま書く。
	 */
	public String tagStart(HtmlTag tag, List<HtmlTagAttribute> tagAttributeList, String script) {
		StringBuilder sb = new StringBuilder();
		// tag.name() is the enum constant's name, which is also the lower-case tag name.
		sb.append('<').append(tag.name());
		if (tagAttributeList != null) {
			for (HtmlTagAttribute attribute : tagAttributeList) {
				// Null values are skipped here too, so a list that was not built with
				// addTagAttribute still never prints a null value.
				if (attribute.value == null) {
					continue;
				}
				// The attribute name is written unchanged; only the value is escaped, with
				// encodeNotLineFeed.
				sb.append(' ').append(attribute.name).append("=\"").append(HtmlUtil.encodeNotLineFeed(attribute.value)).append('"');
			}
		}
		// script is appended unescaped, so onchange="go()" yields <select onchange="go()">;
		// nothing is added when BcStringUtil.isEmpty reports it empty.
		if (!BcStringUtil.isEmpty(script)) {
			sb.append(' ').append(script);
		}
		sb.append('>');
		return sb.toString();
	}

	/** 終了タグ。lineSep が true なら改行を付ける。 */
	public String tagEnd(HtmlTag tag, boolean lineSep) {
		return "</" + tag.name() + ">" + (lineSep ? this.lineSep : "");
	}

	private String start(HtmlTag tag, HtmlGlobalAttribute globalAttribute, boolean lineSep) {
		// The script is always null here; lineSep puts the newline after the opening tag.
		return tagStart(tag, toAttributeList(globalAttribute), null) + (lineSep ? this.lineSep : "");
	}

	private String classStart(HtmlTag tag, Collection<?> classes, boolean lineSep) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		if (classes != null && !classes.isEmpty()) {
			// The classes are joined with BcStringUtil.toSsv; a null or empty collection leaves
			// clazz null, so no class attribute is written.
			globalAttribute.clazz = BcStringUtil.toSsv(classes);
		}
		return start(tag, globalAttribute, lineSep);
	}

	private String element(HtmlTag tag, HtmlGlobalAttribute globalAttribute, String text, boolean encode, boolean lineSep) {
		// The body is escaped, with newlines converted, only when encode is true; otherwise it is
		// inserted raw after BcStringUtil.toNotNull. No newline follows the opening tag.
		return start(tag, globalAttribute, false) + (encode ? encode(text, true) : BcStringUtil.toNotNull(text)) + tagEnd(tag, lineSep);
	}

	/** class 属性の値に class を足す（空白区切り） */
	public String appendClass(String clazz, String addition) {
		// ("a", "b") gives "a b"; if either side is empty the other is returned unchanged, so no
		// stray space appears.
		if (BcStringUtil.isEmpty(clazz)) {
			return addition;
		}
		if (BcStringUtil.isEmpty(addition)) {
			return clazz;
		}
		return clazz + " " + addition;
	}

	// --------------------------------------------------------------------------------
	// div
	// --------------------------------------------------------------------------------

	/** 中身のない div（余白用）。 */
	public String div(String clazz) {
		// With null content this yields an empty div carrying the class, followed by a newline.
		return div(null, clazz);
	}

	/** content をそのまま入れた div。 */
	public String div(String content, String clazz) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = clazz;
		return element(HtmlTag.div, globalAttribute, content, false, true);
	}

	/**
	 * content をそのまま入れた div。align は text-align に、margin は 0 以上なら px の margin になる。
	 */
	public String div(String content, HtmlAlign align, int margin) {
		StringBuilder style = new StringBuilder();
		if (align != null) {
			style.append("text-align: ").append(align.name()).append(';');
		}
		// A margin of 0 is written as 0px, and only a negative margin omits it; for example,
		// center with margin 4 gives style "text-align: center;margin: 4px;".
		if (margin >= 0) {
			style.append("margin: ").append(margin).append("px;");
		}
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		if (style.length() > 0) {
			globalAttribute.style = style.toString();
		}
		return element(HtmlTag.div, globalAttribute, content, false, true);
	}

	/** class を並べた div の開始タグ（クラスなしも可） */
	public String div_start(String... classes) {
		// A null varargs array is treated as having no classes instead of being passed to
		// Arrays.asList.
		return classStart(HtmlTag.div, classes == null ? null : Arrays.asList(classes), false);
	}

	/** class を並べた div の開始タグ。要素は toString でクラス名にする。 */
	public String div_start(Collection<?> classes) {
		return classStart(HtmlTag.div, classes, false);
	}

	/** class を並べた div の開始タグ。lineSep が true なら改行を付ける。 */
	public String div_start(boolean lineSep, Object... classes) {
		return classStart(HtmlTag.div, Arrays.asList(classes), lineSep);
	}

	public String div_start(HtmlGlobalAttribute globalAttribute) {
		return start(HtmlTag.div, globalAttribute, false);
	}

	public String div_start(HtmlGlobalAttribute globalAttribute, boolean lineSep) {
		return start(HtmlTag.div, globalAttribute, lineSep);
	}

	public String div_start(List<HtmlTagAttribute> tagAttributeList, boolean lineSep) {
		// The caller's list is used as it is, with no global attributes added.
		return tagStart(HtmlTag.div, tagAttributeList, null) + (lineSep ? this.lineSep : "");
	}

	public String div_end() {
		// The closing div always ends with a newline, as block elements do here.
		return tagEnd(HtmlTag.div, true);
	}

	// --------------------------------------------------------------------------------
	// 文字の要素
	// --------------------------------------------------------------------------------

	public String span_start(HtmlGlobalAttribute globalAttribute) {
		return start(HtmlTag.span, globalAttribute, false);
	}

	public String span_end() {
		// span is inline, so no newline follows its closing tag.
		return tagEnd(HtmlTag.span, false);
	}

	/** encode が true なら text をエスケープする（改行は br） */
	public String span(String text, boolean encode) {
		return span(null, text, encode);
	}

	public String span(HtmlGlobalAttribute globalAttribute, String text, boolean encode) {
		return element(HtmlTag.span, globalAttribute, text, encode, false);
	}

	public String p(String text, boolean encode) {
		return p(null, text, encode, false);
	}

	public String p(String text, boolean encode, boolean lineSep) {
		return p(null, text, encode, lineSep);
	}

	public String p(HtmlGlobalAttribute globalAttribute, String text, boolean encode, boolean lineSep) {
		return element(HtmlTag.p, globalAttribute, text, encode, lineSep);
	}

	/** 見出し（level 1〜6）。text はエスケープする。 */
	public String h(int level, String text) {
		return h(null, level, text);
	}

	public String h(int level, String text, String clazz) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = clazz;
		return h(globalAttribute, level, text);
	}

	public String h(HtmlGlobalAttribute globalAttribute, int level, String text) {
		// The level is clamped to 1..6 before the enum name is built, so 0 gives h1 and 9 gives
		// h6, and valueOf always finds a constant.
		HtmlTag tag = HtmlTag.valueOf("h" + Math.min(6, Math.max(1, level)));
		// Headings always escape their text and end with a newline.
		return element(tag, globalAttribute, text, true, true);
	}

	public String br() {
		return "<br>" + lineSep;
	}

	public String hr(HtmlGlobalAttribute globalAttribute) {
		// hr has no closing tag, so the newline follows the opening tag.
		return start(HtmlTag.hr, globalAttribute, true);
	}

	/** 改行しない空白を count 個 */
	public String space(int count) {
		// Negative counts give an empty string, because String.repeat rejects negative counts.
		return HtmlConstants.HtmlSpecialCharacter.space.value.repeat(Math.max(0, count));
	}

	public String i_start(HtmlGlobalAttribute globalAttribute, List<HtmlTagAttribute> tagAttributeList, boolean lineSep) {
		// Global attributes come first and the caller's extra attributes follow, in that order
		// inside the tag.
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		if (tagAttributeList != null) {
			list.addAll(tagAttributeList);
		}
		return tagStart(HtmlTag.i, list, null) + (lineSep ? this.lineSep : "");
	}

	public String i_end() {
		return tagEnd(HtmlTag.i, false);
	}

	public String ul_start() {
		// ul opens and closes on lines of its own, while li gets a newline only after </li>.
		return start(HtmlTag.ul, null, true);
	}

	public String ul_end() {
		return tagEnd(HtmlTag.ul, true);
	}

	public String li_start() {
		return start(HtmlTag.li, null, false);
	}

	public String li_end() {
		return tagEnd(HtmlTag.li, true);
	}

	// --------------------------------------------------------------------------------
	// リンク
	// --------------------------------------------------------------------------------

	/** text はエスケープする */
	public String a(String href, String text) {
		return a(null, href, text, null);
	}

	public String a(HtmlGlobalAttribute globalAttribute, String href, String text, String target) {
		// The link text is escaped without turning newlines into <br>.
		return a_start(globalAttribute, href, target) + encode(text, false) + a_end();
	}

	public String a_start(HtmlGlobalAttribute globalAttribute, String href, String target) {
		return a_start(toAttributeList(globalAttribute), href, target);
	}

	public String a_start(String href, String clazz, String target) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = clazz;
		return a_start(globalAttribute, href, target);
	}

	public String a_start(List<HtmlTagAttribute> tagAttributeList, String href, String target) {
		List<HtmlTagAttribute> list = new ArrayList<>();
		// href and target come before the caller's attributes, and each is omitted when null.
		addTagAttribute(list, "href", href);
		addTagAttribute(list, "target", target);
		list.addAll(tagAttributeList);
		return tagStart(HtmlTag.a, list, null);
	}

	public String a_end() {
		return tagEnd(HtmlTag.a, false);
	}

	// --------------------------------------------------------------------------------
	// フォームと入力
	// --------------------------------------------------------------------------------

	/** enctype は null なら書かない */
	public String form_start(String name, String action, String method, String enctype) {
		List<HtmlTagAttribute> list = new ArrayList<>();
		addTagAttribute(list, "name", name);
		addTagAttribute(list, "action", action);
		addTagAttribute(list, "method", method);
		addTagAttribute(list, "enctype", enctype);
		// The form's opening tag is followed by a newline.
		return tagStart(HtmlTag.form, list, null) + lineSep;
	}

	public String form_end() {
		return tagEnd(HtmlTag.form, true);
	}

	/** onclick は JavaScript（null なら書かない） */
	public String button_start(HtmlGlobalAttribute globalAttribute, HtmlButtonType buttonType, String name, String value, boolean disabled,
			String onclick) {
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// A null buttonType writes no type attribute.
		addTagAttribute(list, "type", buttonType == null ? null : buttonType.name());
		addTagAttribute(list, "name", name);
		addTagAttribute(list, "value", value);
		addFlag(list, "disabled", disabled);
		// onclick goes through addTagAttribute, so unlike a script argument it is escaped as an
		// attribute value.
		addTagAttribute(list, "onclick", onclick);
		return tagStart(HtmlTag.button, list, null);
	}

	public String button_end() {
		return tagEnd(HtmlTag.button, false);
	}

	public String label_start(HtmlGlobalAttribute globalAttribute, String forId) {
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// A null forId gives a label without a for attribute, which is how WhcBuilder wraps its
		// check boxes and radio buttons.
		addTagAttribute(list, "for", forId);
		return tagStart(HtmlTag.label, list, null);
	}

	public String label_end() {
		return tagEnd(HtmlTag.label, false);
	}

	public String input(List<HtmlTagAttribute> tagAttributeList, String script) {
		// input has no closing tag; script is written raw after the attributes.
		return tagStart(HtmlTag.input, tagAttributeList, script);
	}

	public String hidden(String name, String value) {
		// Passing -1 for both sizes leaves out size and maxlength; the tag is followed by a
		// newline, unlike textField.
		return input(toInputAttributeList("hidden", name, value, -1, -1, false, false, false, null, null, null, null), null) + lineSep;
	}

	public String textField(String name, String value) {
		return input(toInputAttributeList(HtmlConstants.HtmlInputType.text.name(), name, value, -1, -1, false, false, false, null, null, null, null),
				null);
	}

	public String textArea(HtmlGlobalAttribute globalAttribute, String name, String value, int columnCount, int rowCount, boolean disabled,
			boolean readonly, String script) {
		// -1 is passed as maxlength, so no maxlength attribute is written.
		return textArea(globalAttribute, name, value, columnCount, rowCount, -1, disabled, readonly, script);
	}

	/** 値はエスケープして本文に書く。cols, rows, maxlength は 1 以上のときだけ書く。 */
	public String textArea(HtmlGlobalAttribute globalAttribute, String name, String value, int columnCount, int rowCount, int maxlength,
			boolean disabled, boolean readonly, String script) {
		return textArea(toAttributeList(globalAttribute), name, value, columnCount, rowCount, maxlength, disabled, readonly, script);
	}

	/** textArea と同じだが、属性は呼び出し元が作ったリストに足す */
	public String textArea(List<HtmlTagAttribute> list, String name, String value, int columnCount, int rowCount, int maxlength,
			boolean disabled, boolean readonly, String script) {
		// The attributes are appended to the caller's list, so that list is modified.
		addTagAttribute(list, "name", name);
		addPositive(list, "cols", columnCount);
		addPositive(list, "rows", rowCount);
		addPositive(list, "maxlength", maxlength);
		addFlag(list, "disabled", disabled);
		addFlag(list, "readonly", readonly);
		// The value is escaped as body text with newlines kept as newlines, because a textarea
		// shows them directly; no newline follows the closing tag.
		return tagStart(HtmlTag.textarea, list, script) + encode(value, false) + tagEnd(HtmlTag.textarea, false);
	}

	private void addPositive(List<HtmlTagAttribute> list, String name, int value) {
		// Only positive values are written; both 0 and -1 omit the attribute.
		if (value > 0) {
			list.add(new HtmlTagAttribute(name, Integer.toString(value)));
		}
	}

	/**
	 * 選択リスト。optionList の key が値、value が表示。value と等しい key の option を選択する。onChange は JavaScript。
	 */
	public String select(HtmlGlobalAttribute globalAttribute, String name, List<BcPair<String, String>> optionList, String value, String onChange) {
		return select(toAttributeList(globalAttribute), name, optionList, value, onChange);
	}

	/** select と同じだが、属性は呼び出し元が作ったリストに足す */
	public String select(List<HtmlTagAttribute> list, String name, List<BcPair<String, String>> optionList, String value, String onChange) {
		addTagAttribute(list, "name", name);
		// onChange is written as an escaped attribute value, unlike the raw script arguments
		// elsewhere.
		addTagAttribute(list, "onchange", onChange);
		StringBuilder sb = new StringBuilder(tagStart(HtmlTag.select, list, null));
		if (optionList != null) {
			for (BcPair<String, String> pair : optionList) {
				// The option whose key BcStringUtil.equals finds equal to value gets
				// selected="selected".
				sb.append(option(pair.getKey(), pair.getValue(), BcStringUtil.equals(pair.getKey(), value)));
			}
		}
		// A newline follows </select>, while the options themselves run together on one line.
		sb.append(tagEnd(HtmlTag.select, true));
		return sb.toString();
	}

	/** option 要素 1 つ。label はエスケープする。 */
	public String option(String value, String label, boolean selected) {
		List<HtmlTagAttribute> list = new ArrayList<>();
		addTagAttribute(list, "value", value);
		addFlag(list, "selected", selected);
		// The label is escaped without <br> conversion, and no newline is added.
		return tagStart(HtmlTag.option, list, null) + encode(label, false) + tagEnd(HtmlTag.option, false);
	}

	/** 入力候補。input の list 属性が id を指す。 */
	public String datalist(String id, List<String> optionList) {
		List<HtmlTagAttribute> list = new ArrayList<>();
		addTagAttribute(list, "id", id);
		StringBuilder sb = new StringBuilder(tagStart(HtmlTag.datalist, list, null));
		// Each entry becomes a bare <option value="..."> with no closing tag, which HTML allows.
		for (String option : optionList) {
			List<HtmlTagAttribute> optionAttributes = new ArrayList<>();
			addTagAttribute(optionAttributes, "value", option);
			sb.append(tagStart(HtmlTag.option, optionAttributes, null));
		}
		sb.append(tagEnd(HtmlTag.datalist, true));
		return sb.toString();
	}

	public String radioButton(HtmlGlobalAttribute globalAttribute, String name, Object value, boolean disabled, boolean checked, String script) {
		return checkInput("radio", globalAttribute, name, value, disabled, checked, script);
	}

	public String checkBox(HtmlGlobalAttribute globalAttribute, String name, Object value, boolean disabled, boolean checked, String script) {
		return checkInput("checkbox", globalAttribute, name, value, disabled, checked, script);
	}

	private String checkInput(String type, HtmlGlobalAttribute globalAttribute, String name, Object value, boolean disabled, boolean checked,
			String script) {
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// Global attributes come first, then type, name, value and disabled; value is converted
		// with toString, and a null value is omitted.
		list.addAll(toInputAttributeList(type, name, value == null ? null : value.toString(), -1, -1, disabled, false, false, null, null, null,
				null));
		// checked is added after all the other input attributes.
		addFlag(list, "checked", checked);
		return input(list, script);
	}

	// --------------------------------------------------------------------------------
	// 画像・動画・その他
	// --------------------------------------------------------------------------------

	/** img 要素。width, height, objectFit は style の後ろに足す。 */
	public String image(HtmlGlobalAttribute globalAttribute, HtmlImageAttribute imageAttribute, String script) {
		StringBuilder style = new StringBuilder();
		// The caller's style is kept first and the image sizes follow it; for example, "color:
		// red" with width 100% gives "color: red;width: 100%;".
		if (globalAttribute != null && !BcStringUtil.isEmpty(globalAttribute.style)) {
			style.append(globalAttribute.style);
		}
		appendStyle(style, "width", imageAttribute.width);
		appendStyle(style, "height", imageAttribute.height);
		appendStyle(style, "object-fit", imageAttribute.objectFit);
		// A new HtmlGlobalAttribute is filled in here, so the caller's object keeps its original
		// style.
		HtmlGlobalAttribute attribute = new HtmlGlobalAttribute();
		if (globalAttribute != null) {
			attribute.id = globalAttribute.id;
			attribute.clazz = globalAttribute.clazz;
			attribute.title = globalAttribute.title;
			attribute.dataAttributeCollection = globalAttribute.dataAttributeCollection;
		}
		// An empty result leaves style null, so no style attribute is written.
		attribute.style = style.length() == 0 ? null : style.toString();
		List<HtmlTagAttribute> list = new ArrayList<>();
		// src is written first, before id, class and the other global attributes.
		addTagAttribute(list, "src", imageAttribute.src);
		list.addAll(toAttributeList(attribute));
		return tagStart(HtmlTag.img, list, script);
	}

	private static void appendStyle(StringBuilder style, String property, String value) {
		if (!BcStringUtil.isEmpty(value)) {
			// A separating semicolon is added only when the existing text does not already end
			// with one.
			if (style.length() > 0 && style.charAt(style.length() - 1) != ';') {
				style.append(';');
			}
			style.append(property).append(": ").append(value).append(';');
		}
	}

	/** 再生コントロール付きの video 要素。width, height は 0 より大きいときだけ書く。 */
	public String video(HtmlGlobalAttribute globalAttribute, double width, double height) {
		return video(globalAttribute, width, height, null, null);
	}

	/** poster, src は null なら書かない */
	public String video(HtmlGlobalAttribute globalAttribute, double width, double height, String poster, String src) {
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// Non-positive sizes are omitted; toNumber prints 640.0 as "640".
		if (width > 0) {
			addTagAttribute(list, "width", toNumber(width));
		}
		if (height > 0) {
			addTagAttribute(list, "height", toNumber(height));
		}
		addTagAttribute(list, "poster", poster);
		addTagAttribute(list, "src", src);
		// controls and preload="none" are always added, and the element has no content, so the
		// closing tag follows at once.
		list.add(new HtmlTagAttribute("controls", "controls"));
		list.add(new HtmlTagAttribute("preload", "none"));
		return tagStart(HtmlTag.video, list, null) + tagEnd(HtmlTag.video, false);
	}

	/** 整数なら小数点なしで書く（640.0 は "640"） */
	private static String toNumber(double value) {
		// A value equal to its rint has no fractional part: 640.0 gives "640", while 12.5 gives
		// "12.5".
		return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
	}

	public String dialog_start(HtmlGlobalAttribute globalAttribute) {
		return start(HtmlTag.dialog, globalAttribute, true);
	}

	public String dialog_end() {
		return tagEnd(HtmlTag.dialog, true);
	}

	/** script 要素。中身はそのまま書く。 */
	public String script(String script) {
		// The script body is written raw between two newlines, with a null body passed through
		// BcStringUtil.toNotNull.
		return "<script>" + lineSep + BcStringUtil.toNotNull(script) + lineSep + tagEnd(HtmlTag.script, true);
	}

	// --------------------------------------------------------------------------------
	// table
	// --------------------------------------------------------------------------------

	public String table_start() {
		return start(HtmlTag.table, null, true);
	}

	/** border, cellspacing, cellpadding は 0 以上のときだけ書く。 */
	public String table_start(String id, String clazz, String style, int border, int cellspacing, int cellpadding, String width) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.id = id;
		globalAttribute.clazz = clazz;
		globalAttribute.style = style;
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// 0 is written, as in border="0"; unlike addPositive, only negative values omit the
		// attribute.
		addNotNegative(list, "border", border);
		addNotNegative(list, "cellspacing", cellspacing);
		addNotNegative(list, "cellpadding", cellpadding);
		addTagAttribute(list, "width", width);
		return tagStart(HtmlTag.table, list, null) + lineSep;
	}

	private void addNotNegative(List<HtmlTagAttribute> list, String name, int value) {
		if (value >= 0) {
			list.add(new HtmlTagAttribute(name, Integer.toString(value)));
		}
	}

	public String table_end() {
		return tagEnd(HtmlTag.table, true);
	}

	public String tr_start() {
		return start(HtmlTag.tr, null, true);
	}

	public String tr_end() {
		return tagEnd(HtmlTag.tr, true);
	}

	public String tableCell() {
		// Passing -1 for every value gives a bare <td>.
		return tableCell(-1, -1, -1, -1, null, null, null);
	}

	public String tableCell(int colspan, int rowspan, String clazz) {
		return tableCell(colspan, rowspan, -1, -1, clazz, null, null);
	}

	public String tableCell(int colspan, int rowspan, int padding, int border) {
		return tableCell(colspan, rowspan, padding, border, null, null, null);
	}

	/**
	 * td の開始タグ。colspan, rowspan は 2 以上、padding, border（px）は 0 以上のときだけ書く。
	 */
	public String tableCell(int colspan, int rowspan, int padding, int border, String clazz, String height, String width) {
		StringBuilder style = new StringBuilder();
		// Padding and border of 0 are written as 0px, and -1 omits them; for example, padding 4
		// with border 1 gives "padding: 4px;border: 1px solid;".
		if (padding >= 0) {
			style.append("padding: ").append(padding).append("px;");
		}
		if (border >= 0) {
			style.append("border: ").append(border).append("px solid;");
		}
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = clazz;
		globalAttribute.style = style.length() == 0 ? null : style.toString();
		List<HtmlTagAttribute> list = toAttributeList(globalAttribute);
		// A span of 1 is the HTML default, so only values above 1 are written.
		if (colspan > 1) {
			addTagAttribute(list, "colspan", Integer.toString(colspan));
		}
		if (rowspan > 1) {
			addTagAttribute(list, "rowspan", Integer.toString(rowspan));
		}
		addTagAttribute(list, "height", height);
		addTagAttribute(list, "width", width);
		return tagStart(HtmlTag.td, list, null);
	}

	public String td_end() {
		// </td> ends with a newline, while the opening tag from tableCell has none.
		return tagEnd(HtmlTag.td, true);
	}
}
