/*
 * Builds the HTML for a dense, outlined MDC text field. The outer div gets the leading-icon
 * modifier only when getLeadingIconTag gives a non-empty tag, and that tag is written first.
 * Inside comes either a textarea or an input whose id is the input name. Then comes the notched
 * outline carrying the floating label. After the field's div closes, an optional helper line
 * follows, then an optional datalist. Subclasses change only the icon; everything else comes from
 * create and the shared HtmlBuilder.
 */
package jp.co.talrilia.lib.html.mdc;

import java.util.Arrays;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants.HtmlInputType;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.lib.html.mdc.MdcConstants.MdcClass;

/**
 * MDC の枠線付きテキストフィールド（ラベル・補助テキスト付き）の HTML を作る。
 * 先頭アイコンはサブクラスが getLeadingIconTag で返す。
 */
public class MdcLabelAndInputBuilder {

	/**
	 * Every builder uses the shared HtmlBuilder instance.
	 */
	private final HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();

	public HtmlBuilder getHtmlBuilder() {
		return htmlBuilder;
	}

	/**
	 * 入力欄の前に置くアイコンのタグ。null なら置かない。
	 *
	 * @param inputName 入力項目名
	 */
	public String getLeadingIconTag(String inputName) throws Exception {
		// The default adds no icon, so the with-leading-icon class is not added either.
		return null;
	}

	/**
	 * テキストフィールドを作る。rowCount が 1 より大きいときはテキストエリアにする。
	 * 要素の id は inputName。label はフローティングラベル、helperText と errMsg は枠の下に出す。
	 * script は入力要素のタグにそのまま書く属性（例: onchange="..."）。options があれば入力候補にする。
	 */
	public String create(HtmlInputType inputType, String inputName, int textboxWidth, int rowCount, int maxlength, boolean disabled,
			boolean readonly, String value, boolean required, String label, String placeholder, String helperText,
			boolean characterCounterEnabled, String pattern, String autocomplete, String errMsg, String script, String[] options)
			throws Exception {
		HtmlBuilder hb = getHtmlBuilder();
		StringBuilder sb = new StringBuilder();

		String iconTag = getLeadingIconTag(inputName);
		sb.append(hb.div_start(false, MdcClass.mdc_text_field, MdcClass.mdc_text_field__dense, MdcClass.mdc_text_field__outlined,
				BcStringUtil.isEmpty(iconTag) ? null : "mdc-text-field--with-leading-icon"));
		if (!BcStringUtil.isEmpty(iconTag)) {
			sb.append(iconTag);
		}

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.id = inputName;
		// The id equals inputName, which lets the label written below point at this element by
		// that name.
		globalAttribute.clazz = MdcCreator.getInstance().text_field__input();
		// Example: inputName "city" with options gives "city-list"; the input's list attribute and
		// the datalist at the end both use it. A null or empty options array gives null, so
		// neither is written.
		String listId = (options == null || options.length == 0) ? null : inputName + "-list";
		if (rowCount > 1) {
			// The textarea call takes a script string instead of an attribute list, so required is
			// appended to it: script onchange="f()" with required gives onchange="f()"
			// required="required". inputType, pattern, placeholder, autocomplete and listId are
			// not passed to a textarea.
			String textAreaScript = !required ? script : (BcStringUtil.isEmpty(script) ? "required=\"required\"" : script + " required=\"required\"");
			sb.append(hb.textArea(globalAttribute, inputName, value, textboxWidth, rowCount, maxlength, disabled, readonly, textAreaScript));
		} else {
			// The global attributes (id and class) come first, and the input attributes are added
			// after them.
			List<HtmlTagAttribute> tagAttributeList = hb.toAttributeList(globalAttribute);
			tagAttributeList.addAll(hb.toInputAttributeList(inputType.name(), inputName, value, textboxWidth, maxlength, disabled, readonly, false,
					pattern, placeholder, listId, autocomplete));
			// required is added to the attribute list here; in the textarea branch it goes into
			// the script string instead.
			if (required) {
				hb.addTagAttribute(tagAttributeList, "required", "required");
			}
			sb.append(hb.input(tagAttributeList, script));
		}

		// 枠線。ラベルは切り欠き (notch) の中に置く。
		sb.append(hb.div_start(MdcClass.mdc_notched_outline.value));
		sb.append(hb.div_start(MdcClass.mdc_notched_outline__leading.value)).append(hb.div_end());
		sb.append(hb.div_start(MdcClass.mdc_notched_outline__notch.value));
		if (!BcStringUtil.isEmpty(label)) {
			HtmlGlobalAttribute labelAttribute = new HtmlGlobalAttribute();
			labelAttribute.clazz = MdcClass.mdc_floating_label.value;
			sb.append(hb.label_start(labelAttribute, inputName)).append(hb.encode(label, false)).append(hb.label_end());
		}
		sb.append(hb.div_end());
		sb.append(hb.div_start(MdcClass.mdc_notched_outline__trailing.value)).append(hb.div_end());
		// The first div_end closes the notched outline and the second closes the text-field div
		// opened at the top, so the helper line is a sibling of the field.
		sb.append(hb.div_end());
		sb.append(hb.div_end());

		// 補助テキスト（エラーがあればそちらを出す）と文字数カウンター
		String helper = BcStringUtil.isEmpty(errMsg) ? helperText : errMsg;
		// The helper line is written only when there is text or a character counter, so a plain
		// field gets no empty div.
		if (!BcStringUtil.isEmpty(helper) || characterCounterEnabled) {
			sb.append(hb.div_start(MdcClass.mdc_text_field_helper_line.value));
			if (!BcStringUtil.isEmpty(helper)) {
				sb.append(hb.div_start(MdcClass.mdc_text_field_helper_text.value, MdcClass.mdc_text_field_helper_text__persistent.value));
				sb.append(hb.encode(helper, true)).append(hb.div_end());
			}
			if (characterCounterEnabled) {
				sb.append(hb.div_start(MdcClass.mdc_text_field_character_counter.value)).append(hb.div_end());
			}
			sb.append(hb.div_end());
		}

		if (listId != null) {
			// The options are written as they are, in array order.
			sb.append(hb.datalist(listId, Arrays.asList(options)));
		}
		return sb.toString();
	}
}
