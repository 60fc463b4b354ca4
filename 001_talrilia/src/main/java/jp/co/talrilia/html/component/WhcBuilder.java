/*
 * Renders a tree of WhcComponent objects to HTML by dispatching recursively on each component's
 * concrete type, with every tag written by the given HtmlBuilder. Divs and button groups write
 * their children in list order. A button group passes its name down, so a check box or radio
 * button inside it that has no name of its own shares the group's name. Any other component type
 * raises an exception, and the partly built buffer is never returned.
 */
package jp.co.talrilia.html.component;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants.HtmlTag;
import jp.co.talrilia.html.common.HtmlTagAttribute;

/**
 * 画面部品を HtmlBuilder で HTML にする
 */
public class WhcBuilder {

	private final HtmlBuilder htmlBuilder;

	public WhcBuilder(HtmlBuilder htmlBuilder) {
		this.htmlBuilder = htmlBuilder;
	}

	/**
	 * 部品の HTML。子を持つ部品は子も順に書く。lineSep が true なら最後に改行を付ける。
	 */
	public StringBuilder createComponentHtml(WhcComponent component, boolean lineSep) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The top-level component starts with no group name.
		append(sb, component, null);
		if (lineSep) {
			sb.append(htmlBuilder.lineSep);
		}
		return sb;
	}

	/**
	 * groupName is non-null only for direct children of a WhcButtonGroup; a nested div resets it
	 * to null for its own children.
	 */
	private void append(StringBuilder sb, WhcComponent component, String groupName) throws Exception {
		if (component instanceof WhcDiv div) {
			sb.append(htmlBuilder.tagStart(HtmlTag.div, htmlBuilder.toAttributeList(div.globalAttribute), div.script));
			for (WhcComponent child : div.childList) {
				append(sb, child, null);
			}
			sb.append(htmlBuilder.div_end());
		} else if (component instanceof WhcButtonGroup group) {
			// The group's wrapper div gets only global attributes and, unlike WhcDiv, no script.
			sb.append(htmlBuilder.div_start(group.globalAttribute, false));
			for (WhcInput child : group.childList) {
				append(sb, child, group.name);
			}
			sb.append(htmlBuilder.div_end());
		} else if (component instanceof WhcCheckBox checkBox) {
			// The input and its escaped text sit inside one label element with no for attribute,
			// so clicking the text toggles the input without an id.
			sb.append(htmlBuilder.label_start(null, null));
			sb.append(htmlBuilder.checkBox(checkBox.globalAttribute, nameOf(checkBox, groupName), checkBox.getValue(), false, checkBox.checked,
					checkBox.script));
			sb.append(htmlBuilder.encode(checkBox.label, false)).append(htmlBuilder.label_end());
		} else if (component instanceof WhcRadioButton radioButton) {
			sb.append(htmlBuilder.label_start(null, null));
			sb.append(htmlBuilder.radioButton(radioButton.globalAttribute, nameOf(radioButton, groupName), radioButton.getValue(), false,
					radioButton.checked, radioButton.script));
			sb.append(htmlBuilder.encode(radioButton.label, false)).append(htmlBuilder.label_end());
		} else if (component instanceof WhcTextField textField) {
			List<HtmlTagAttribute> attributeList = htmlBuilder.toAttributeList(textField.globalAttribute);
			// The list id is used only when optionList has entries; in that case the matching
			// datalist is written right after the input.
			String list = BcCollectionUtil.isEmpty(textField.optionList) ? null : textField.list;
			attributeList.addAll(htmlBuilder.toInputAttributeList(textField.inputType.name(), textField.name, textField.getValue(),
					textField.columnCount, -1, false, false, false, null, null, list, null));
			sb.append(htmlBuilder.input(attributeList, textField.script));
			if (list != null) {
				sb.append(htmlBuilder.datalist(list, textField.optionList));
			}
		} else if (component instanceof WhcTextArea textArea) {
			// This overload passes -1 as maxlength, so no maxlength attribute is written.
			sb.append(htmlBuilder.textArea(textArea.globalAttribute, textArea.name, textArea.getValue(), textArea.columnCount, textArea.rowCount,
					false, false, textArea.script));
		} else if (component instanceof WhcSelect select) {
			List<HtmlTagAttribute> attributeList = htmlBuilder.toAttributeList(select.globalAttribute);
			htmlBuilder.addTagAttribute(attributeList, "name", select.name);
			// The tag is built directly with tagStart so select.script is written raw inside it,
			// whereas HtmlBuilder.select escapes onChange as an attribute value.
			sb.append(htmlBuilder.tagStart(HtmlTag.select, attributeList, select.script));
			for (BcPair<String, String> option : select.optionList) {
				sb.append(htmlBuilder.option(option.getKey(), option.getValue(), BcStringUtil.equals(option.getKey(), select.getValue())));
			}
			sb.append(htmlBuilder.tagEnd(HtmlTag.select, false));
		} else {
			throw new Exception("unsupported component: " + component);
		}
	}

	/**
	 * A component's own name is used when set; only a null name falls back to the group's name.
	 */
	private static String nameOf(WhcInput input, String groupName) {
		return input.name != null ? input.name : groupName;
	}
}
