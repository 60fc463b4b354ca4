/*
 * Singleton HtmlBuilder subclass that returns ready-made HTML strings: ripple-styled buttons,
 * anchors with an optional icon and text, and a horizontal rule followed by a spacing div. Labels
 * and link text are HTML-encoded, but iconTag is appended as given, so callers pass finished
 * markup there.
 */
package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.lib.html.mdl.MdlCreator;

public class XwebHtmlBuilder extends HtmlBuilder {

	private static final class SingletonHolder {
		private static final XwebHtmlBuilder instance = new XwebHtmlBuilder();
	}

	public static XwebHtmlBuilder getInstance() {
		return XwebHtmlBuilder.SingletonHolder.instance;
	}

	/** ripple風ボタン */
	public String button_button(String id, String label, String clickAction) throws Exception {
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.id = id;
		globalAttribute.clazz = MdlCreator.getInstance().rippleButtonClass(false);
		sb.append(button_start(globalAttribute, HtmlConstants.HtmlButtonType.button, null, null, false, clickAction));
		if (!BcStringUtil.isEmpty(label)) {
			sb.append(HtmlUtil.encode(label));
		}
		sb.append(button_end());
		return sb.toString();
	}

	/** ripple風ボタン（id指定なし） */
	public String button_button(String label, String clickAction) throws Exception {
		String id = null;
		return button_button(id, label, clickAction);
	}
	/**
	 * Output order is the opening anchor, then the icon and a space entity if an icon is given,
	 * then the encoded text. If both are empty, the anchor is empty.
	 */
	public String link(String href, String clazz, String text, String iconTag, String style) throws Exception {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = clazz;
		globalAttribute.style = style;
		StringBuilder sb = new StringBuilder(a_start(globalAttribute, href, null));
		if (!BcStringUtil.isEmpty(iconTag)) {
			sb.append(iconTag);
			sb.append(HtmlConstants.HtmlSpecialCharacter.space.value);
		}

		if (!BcStringUtil.isEmpty(text)) {
			sb.append(HtmlUtil.encode(text));
		}
		sb.append(a_end());

		return sb.toString();
	}
	public String link_underLine(String href, String text, String iconTag, String style) throws Exception {
		// The underlined variant differs only in using the fixed class "cp_link".
		String clazz = "cp_link";
		return link(href, clazz, text, iconTag, style);
	}
	public String link_underLine(String href, String text, String iconTag) throws Exception {
		return link_underLine(href, text, iconTag, null);
	}
	/**
	 * Builds with the builder passed in rather than this instance. The hr gets a fixed vertical
	 * margin, and the div after it adds extra height through the extw_height_05rem class.
	 */
	public String createHorizontalrule(HtmlBuilder htmlBuilder) throws Exception {
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = "margin: 0.4rem 0 0.4rem 0;";
		sb.append(htmlBuilder.hr(globalAttribute));
		sb.append(htmlBuilder.div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
		return sb.toString();
	}

}
