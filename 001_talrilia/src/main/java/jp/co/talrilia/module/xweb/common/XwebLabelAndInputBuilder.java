/*
 * Produces HTML strings for labelled inputs: text fields, text areas and select boxes, using MDC
 * class names. create routes by row count. Each builder then follows the same order: an optional
 * header label, a container div, the control, the closing div, a helper-text block unless the
 * field is readonly, and a line separator. The control's id comes from XwebUtil.toEmenetId(key),
 * and its aria-controls and aria-describedby point to that id plus helperTextSuffux, which
 * createHelperTextDiv uses as the helper block's id. getTagAttributeList, getLabelFontSize and
 * getHintFontSize are public hooks that a subclass can override. No method here assigns
 * outlineDefault (notched) or floatingLabel (false).
 */
package jp.co.talrilia.module.xweb.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.lib.html.mdc.MdcConstants;
import jp.co.talrilia.lib.html.mdc.MdcCreator;

/**
 * ラベル付きの入力項目のHTMLを作成します。
 *
 */
public class XwebLabelAndInputBuilder extends BcLoggableObject
{
	/**
	 * テキストフィールドのアウトライン種別
	 *
	 */
	public static enum Outline
	{
		/**
		 * null
		 */
		NULL,
		/**
		 * notched
		 */
		notched,
		/**
		 * line
		 */
		line,
	}

	/**
	 * Every build call goes through this one HtmlBuilder obtained from getInstance.
	 */
	private HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();
	/**
	 * 補助テキストのIDに付加する接尾辞
	 *
	 */
	String helperTextSuffux = "__helperText";


	/**
	 * htmlBuilderを返します。
	 *
	 * @return htmlBuilder
	 */
	public HtmlBuilder getHtmlBuilder()
	{
		return this.htmlBuilder;
	}

	/**
	 * 既定のアウトライン種別
	 *
	 */
	private Outline outlineDefault = Outline.notched;

	/**
	 * フローティングラベルを使用する場合はtrue
	 *
	 */
	private boolean floatingLabel = false;

	/**
	 * 入力項目のHTMLを作成します。行数が1より大きい場合はテキストエリアを作成します。
	 *
	 * @return 入力項目のHTML
	 * @throws Exception 入力項目の作成中に例外が発生した場合
	 */
	public String create(HtmlConstants.HtmlInputType inputType, String key, int textboxWidth, int rowCount, boolean disabled, boolean readonly, String label, String value,
			boolean required, String pattern, String placeholder, String helperText, String script, String errMsg, String autocomplete,
			boolean characterCounterEnabled, String[] options) throws Exception
	{
		// A rowCount above 1 selects the text area. A rowCount of 1, 0 or a negative value gives a
		// text field. inputType, pattern, placeholder, autocomplete, characterCounterEnabled and
		// options are used only on the text-field path.
		String result = null;
		if (rowCount > 1)
		{
			result = this.createTextArea(key, textboxWidth, rowCount, disabled, readonly, label, value, required, helperText, script, errMsg);
		}
		else
		{
			result = this.createTextField(inputType, key, textboxWidth, rowCount, disabled, readonly, label, value,
					required, pattern, placeholder, helperText, script, errMsg, autocomplete, characterCounterEnabled, options);
		}

		return result;
	}

	/**
	 * テキストフィールドを作成します。
	 *
	 * @param key
	 * @param textboxWidth
	 * @param rowCount
	 * @param disabled
	 * @param readonly
	 * @param label
	 * @param value
	 * @param required
	 * @param pattern
	 * @param placeholder
	 * @param helperText
	 * @param errMsg
	 * @param autocomplete
	 * @param characterCounterEnabled
	 * @param options
	 * @return 入力エリアのHTML
	 * @throws Exception テキストフィールド作成中に例外が発生した場合
	 */
	public String createTextField(HtmlConstants.HtmlInputType inputType, String key, int textboxWidth, int rowCount, boolean disabled, boolean readonly, String label, String value,
			boolean required, String pattern, String placeholder, String helperText, String script, String errMsg, String autocomplete,
			boolean characterCounterEnabled, String[] options) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// ヘッダラベル表示
		if (!this.floatingLabel)
		{
			// With fixed labels, the header and a br come first. The br is appended even when
			// createHeaderLebel returns an empty string.
			sb.append(this.createHeaderLebel(label, readonly, required));
			sb.append(this.getHtmlBuilder().br());
		}

		// コンテナ要素のHTML
		List divClassList = new ArrayList<>();
		// Date inputs get no MDC container classes, and their outline stays NULL, so none of the
		// outline markup below is emitted. Other types take outlineDefault. For example, a text
		// type with the notched default gets mdc_text_field, mdc_text_field__dense and
		// mdc_text_field__outlined.
		Outline outline = Outline.NULL;
		if (inputType != HtmlConstants.HtmlInputType.date)
		{
			divClassList.add(MdcConstants.MdcClass.mdc_text_field);
			divClassList.add(MdcConstants.MdcClass.mdc_text_field__dense);
			outline = this.outlineDefault;
		}
		// ノッチのあるアウトライン
		if (outline == Outline.notched)
		{
			divClassList.add(MdcConstants.MdcClass.mdc_text_field__outlined);
		}

		sb.append(this.getHtmlBuilder().div_start(divClassList));

		// INPUTのHTML
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		if (inputType != HtmlConstants.HtmlInputType.date)
		{
			// Only non-date inputs get the MDC input class; a date input has no class attribute.
			globalAttribute.clazz = MdcCreator.getInstance().text_field__input();
		}
		globalAttribute.id = XwebUtil.toEmenetId(key);

		List<HtmlTagAttribute> tagAttributeList = this.getHtmlBuilder().toAttributeList(globalAttribute);
		boolean multiple = false;
		// The list id is always passed as the input's list attribute. The matching datalist
		// element is written only when options is non-empty.
		String list = XwebUtil.toDataListId(key);
		List<HtmlTagAttribute> tagAttributeList2 = this.getHtmlBuilder().toInputAttributeList(inputType.name(), key, value, textboxWidth, textboxWidth,
				disabled, readonly, multiple,
				pattern,
				placeholder, list, autocomplete);
		tagAttributeList.addAll(tagAttributeList2);

		// When the element id is "name", this gives "name__helperText", the same id
		// createHelperTextDiv puts on the helper block.
		String helperTextId = globalAttribute.id + this.helperTextSuffux;
		tagAttributeList.add(new HtmlTagAttribute("aria-controls", helperTextId));
		tagAttributeList.add(new HtmlTagAttribute("aria-describedby", helperTextId));
		// 自動大文字化を抑制
		tagAttributeList.add(new HtmlTagAttribute("autocapitalize", "off"));

		// The default hook returns null, so nothing is added unless a subclass overrides it.
		List<HtmlTagAttribute> tagAttributeList3 = this.getTagAttributeList(key);
		if (tagAttributeList3 != null)
		{
			tagAttributeList.addAll(tagAttributeList3);
		}

		String inputTag = null;
		// create never sends more than one row here, but direct callers can. This branch builds
		// the textarea from globalAttribute alone, so tagAttributeList is not used on that path.
		if (rowCount > 1)
		{
			inputTag = this.getHtmlBuilder().textArea(globalAttribute, key, value, textboxWidth, rowCount, disabled, readonly, script).toString();
		}
		else
		{
			inputTag = this.getHtmlBuilder().input(tagAttributeList, script).toString();
		}

		// A date control is wrapped in a label with the date_label class, targeted at the element
		// id.
		if (inputType == HtmlConstants.HtmlInputType.date)
		{
			HtmlGlobalAttribute globalAttributeLabel = new HtmlGlobalAttribute();
			globalAttributeLabel.clazz = "date_label";
			sb.append(this.getHtmlBuilder().label_start(globalAttributeLabel, globalAttribute.id));
			sb.append(inputTag);
			sb.append(this.getHtmlBuilder().label_end());
		}
		else
		{
			sb.append(inputTag);
		}

		// datalist
		if (!BcCollectionUtil.isEmpty(options))
		{
			// The datalist uses the same id that was set as the input's list attribute, so its
			// options feed the input.
			sb.append(this.htmlBuilder.datalist(list, Arrays.asList(options)));
		}

		// ノッチのあるアウトライン
		if (outline == Outline.notched)
		{
			// Opens the notched outline: an outer div, an empty leading div, and a notch div that
			// stays open so the floating label can sit inside it.
			sb.append(this.getHtmlBuilder().div_start(new String[] { MdcConstants.MdcClass.mdc_notched_outline.value }));
			sb.append(this.getHtmlBuilder().div_start(false, new Object[] { MdcConstants.MdcClass.mdc_notched_outline__leading.value }));
			sb.append(this.getHtmlBuilder().div_end());
			sb.append(this.getHtmlBuilder().div_start(new String[] { MdcConstants.MdcClass.mdc_notched_outline__notch.value }));
		}
		// フローティングラベル
		if (this.floatingLabel && !BcStringUtil.isEmpty(label))
		{
			// A floating label is written only when labels float and the label is non-empty. It
			// targets key, where the date label above targets the element id.
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.clazz = MdcConstants.MdcClass.mdc_floating_label.value;

			sb.append(this.getHtmlBuilder().label_start(globalAttribute, key));
			sb.append(label);
			sb.append(this.getHtmlBuilder().label_end());

		}

		// ノッチのあるアウトライン
		if (outline == Outline.notched)
		{
			// Closes the notch, adds an empty trailing div, then closes the outer outline div.
			// This must mirror the opening steps above, or the divs go unbalanced.
			sb.append(this.getHtmlBuilder().div_end());
			sb.append(this.getHtmlBuilder().div_start(false, new Object[] { MdcConstants.MdcClass.mdc_notched_outline__trailing.value }));
			sb.append(this.getHtmlBuilder().div_end());
			sb.append(this.getHtmlBuilder().div_end());
		}
		else if (outline == Outline.line)
		{
			// This branch is reached only when outlineDefault is line; it adds the ripple div in
			// place of the notched outline.
			sb.append(this.getHtmlBuilder().div_start(false, new Object[] { MdcConstants.MdcClass.mdc_line_ripple.value }));
			sb.append(this.getHtmlBuilder().div_end());
		}

		// コンテナ要素
		sb.append(this.getHtmlBuilder().div_end());

		// 補助テキスト表示
		if (!readonly)
		{
			// Readonly fields get no helper block, so their error message is not shown either.
			String helperTextDiv = this.createHelperTextDiv(helperTextId, helperText, errMsg, characterCounterEnabled);
			if (!BcStringUtil.isEmpty(helperTextDiv))
			{
				sb.append(helperTextDiv);
			}
		}

		sb.append(this.getHtmlBuilder().lineSep);

		return sb.toString();
	}

	/**
	 * テキストエリアを作成します。
	 *
	 * @return テキストエリアのHTML
	 * @throws Exception テキストエリア作成中に例外が発生した場合
	 */
	public String createTextArea(String key, int textboxWidth, int rowCount, boolean disabled, boolean readonly, String label, String value,
			boolean required, String helperText, String script, String errMsg) throws Exception
	{
		// Builds a text area with the same header, container and helper flow as a text field. The
		// container has no MDC classes and no outline, and there is no floating label.
		StringBuilder sb = new StringBuilder();

		// ヘッダラベル表示
		if (!this.floatingLabel)
		{
			sb.append(this.createHeaderLebel(label, readonly, required));
			sb.append(this.getHtmlBuilder().br());
		}

		// コンテナ要素のHTML
		List divClassList = new ArrayList<>();
		sb.append(this.getHtmlBuilder().div_start(divClassList));

		// INPUTのHTML
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// 横幅
		CssBuiler cssBuiler = new CssBuiler();
		// An inline style sets the area to 100% of its container's width.
		cssBuiler.width("100%");

		globalAttribute.style = cssBuiler.build();
		globalAttribute.id = XwebUtil.toEmenetId(key);

		List<HtmlTagAttribute> tagAttributeList = this.getHtmlBuilder().toAttributeList(globalAttribute);

		String helperTextId = globalAttribute.id + this.helperTextSuffux;
		tagAttributeList.add(new HtmlTagAttribute("aria-controls", helperTextId));
		tagAttributeList.add(new HtmlTagAttribute("aria-describedby", helperTextId));

		List<HtmlTagAttribute> tagAttributeList3 = this.getTagAttributeList(key);
		if (tagAttributeList3 != null)
		{
			tagAttributeList.addAll(tagAttributeList3);
		}

		// Unlike the multi-row branch in createTextField, this call gets the full attribute list,
		// including the aria links and any hook attributes.
		String textArea = this.getHtmlBuilder().textArea(tagAttributeList, key, value, textboxWidth, rowCount, -1, disabled, readonly, script);

		sb.append(textArea);

		// コンテナ要素
		sb.append(this.getHtmlBuilder().div_end());

		// 補助テキスト表示
		if (!readonly)
		{
			// Text areas never get a character counter.
			Boolean characterCounterEnabled = false;
			String helperTextDiv = this.createHelperTextDiv(helperTextId, helperText, errMsg, characterCounterEnabled);
			if (!BcStringUtil.isEmpty(helperTextDiv))
			{
				sb.append(helperTextDiv);
			}
		}

		sb.append(this.getHtmlBuilder().lineSep);

		return sb.toString();
	}

	/**
	 * テキストフィールドに表示するヘッダを作成します。
	 *
	 * @param label ラベル
	 * @param readonly リードオンリーか否か
	 * @param required 必須か否か
	 * @return ヘッダのHTML文字列
	 * @throws Exception ヘッダ作成中に例外が発生した場合
	 */
	public String createHeaderLebel(String label, boolean readonly, boolean required) throws Exception
	{
		// The label is written only when it is non-empty, styled with getLabelFontSize. The
		// required badge appears only when required is true and readonly is false. For example, an
		// empty label with required true gives just the badge, and the same input with readonly
		// true gives an empty string.
		StringBuilder sb = new StringBuilder();
		if (!BcStringUtil.isEmpty(label))
		{
			CssBuiler cssBuiler = new CssBuiler();
			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.font_size(this.getLabelFontSize()).build();
			sb.append(this.getHtmlBuilder().label_start(globalAttribute, null));
			sb.append(label);
			sb.append(this.getHtmlBuilder().label_end());
		}

		if (!readonly && required)
		{
			sb.append(XwebUtil.getRequiredBox("0.8rem", "必須"));
		}
		return sb.toString();
	}

	/**
	 * テキストフィールドの補助テキスト用のDIVを作成します。
	 *
	 * @param helperTexId 補助テキストのID
	 * @param helperText 補助テキスト
	 * @param errMsg エラーメッセージ
	 * @return 補助テキスト用DIV要素のHTML文字列
	 * @throws Exception 補助テキスト作成中に例外が発生した場合
	 */
	public String createHelperTextDiv(String helperTexId, String helperText, String errMsg,
			boolean characterCounterEnabled) throws Exception
	{
		// 常に表示させる場合はtrue
		boolean isPersistent = true;

		// 補助テキスト本文をspan要素に挿入する
		StringBuilder sb1 = new StringBuilder();
		CssBuiler cssBuiler = new CssBuiler();
		HtmlGlobalAttribute globalAttribute;
		// The helper text and the error message each become their own span, gray and
		// tomato-coloured. When both are given, the helper span comes first.
		if (!BcStringUtil.isEmpty(helperText))
		{
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.font_size(this.getHintFontSize())
					.color(HtmlConstants.HtmlColor.gray).build();
			sb1.append(this.getHtmlBuilder().span_start(globalAttribute));
			sb1.append(helperText);
			sb1.append(this.getHtmlBuilder().tagEnd(HtmlConstants.HtmlTag.span, true));
		}

		if (!BcStringUtil.isEmpty(errMsg))
		{
			isPersistent = true;
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.font_size(this.getHintFontSize())
					.color(HtmlConstants.HtmlColor.tomato.code).build();
			sb1.append(this.getHtmlBuilder().span_start(globalAttribute));
			sb1.append(errMsg);
			sb1.append(this.getHtmlBuilder().tagEnd(HtmlConstants.HtmlTag.span, true));
		}

		// 補助テキストのコンテナを作成
		StringBuilder sb2 = new StringBuilder();
		// Opens the helper-line container; the helper div and the optional counter go inside it.
		sb2.append(this.getHtmlBuilder().div_start(new String[] { MdcConstants.MdcClass.mdc_text_field_helper_line.value }));
		// 補助テキストのコンテナに要素を挿入
		List<HtmlTagAttribute> tagAttributeList;
		globalAttribute = new HtmlGlobalAttribute();
		if (isPersistent)
		{
			globalAttribute.clazz = MdcConstants.MdcClass.mdc_text_field_helper_text__persistent.value;
		}
		else
		{
			globalAttribute.clazz = MdcConstants.MdcClass.mdc_text_field_helper_text.value;
		}

		// This id must match the helperTextId the control's aria attributes point to.
		globalAttribute.id = helperTexId;
		tagAttributeList = this.getHtmlBuilder().toAttributeList(globalAttribute);
		// The helper div is marked aria-hidden="true".
		tagAttributeList.add(new HtmlTagAttribute("aria-hidden", Boolean.toString(true)));
		sb2.append(this.getHtmlBuilder().div_start(tagAttributeList, true));
		sb2.append(sb1);
		sb2.append(this.getHtmlBuilder().div_end());

		// 文字カウンター
		if (characterCounterEnabled)
		{
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.clazz = MdcConstants.MdcClass.mdc_text_field_character_counter.value;
			tagAttributeList = this.getHtmlBuilder().toAttributeList(globalAttribute);
			sb2.append(this.getHtmlBuilder().div_start(tagAttributeList, false));
			// The counter starts with the literal text "0 / 0".
			sb2.append("0 / 0");
			sb2.append(this.getHtmlBuilder().div_end());
		}

		// 補助テキストのコンテナのend_tag
		sb2.append(this.getHtmlBuilder().div_end());
		sb2.append(this.getHtmlBuilder().lineSep);

		return sb2.toString();
	}

	/**
	 * 入力要素に追加する属性を返します。
	 *
	 * @param key
	 * @return 追加する属性のリスト。追加しない場合はnull
	 * @throws Exception 属性作成中に例外が発生した場合
	 */
	public List<HtmlTagAttribute> getTagAttributeList(String key) throws Exception
	{
		// The default returns null, and every caller checks for null before adding the list. A
		// subclass returns attributes here to add them to the control for a given key.
		return null;
	}

	/**
	 * ヘッダラベルのフォントサイズを返します。
	 *
	 * @return フォントサイズ
	 * @throws Exception 例外が発生した場合
	 */
	public String getLabelFontSize() throws Exception
	{
		// Used as the header label's CSS font-size; a subclass can override it.
		return "0.9rem";
	}

	/**
	 * 補助テキストのフォントサイズを返します。
	 *
	 * @return フォントサイズ
	 * @throws Exception 例外が発生した場合
	 */
	public String getHintFontSize() throws Exception
	{
		// Used for the helper-text and error spans' CSS font-size.
		return "0.8rem";
	}

	/**
	 * セレクトボックスを作成します。
	 *
	 * @return セレクトボックスのHTML
	 * @throws Exception セレクトボックス作成中に例外が発生した場合
	 */
	public String createSelect(String key, boolean disabled, boolean readonly, String label, String value,
			boolean required, String helperText, String script, String errMsg, String[] options) throws Exception
	{
		// Builds a select box with the same header, container and helper flow as the text area,
		// and without a character counter.
		StringBuilder sb = new StringBuilder();

		// ヘッダラベル表示
		if (!this.floatingLabel)
		{
			sb.append(this.createHeaderLebel(label, readonly, required));
			sb.append(this.getHtmlBuilder().br());
		}

		// コンテナ要素のHTML
		List divClassList = new ArrayList<>();
		sb.append(this.getHtmlBuilder().div_start(divClassList));

		// 選択値のHTML
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.id = XwebUtil.toEmenetId(key);

		List<HtmlTagAttribute> tagAttributeList = this.getHtmlBuilder().toAttributeList(globalAttribute);

		String helperTextId = globalAttribute.id + this.helperTextSuffux;
		tagAttributeList.add(new HtmlTagAttribute("aria-controls", helperTextId));
		tagAttributeList.add(new HtmlTagAttribute("aria-describedby", helperTextId));

		List<HtmlTagAttribute> tagAttributeList3 = this.getTagAttributeList(key);
		if (tagAttributeList3 != null)
		{
			tagAttributeList.addAll(tagAttributeList3);
		}

		StringBuilder selectTag = new StringBuilder();
		List<BcPair<String, String>> pairList = new ArrayList<BcPair<String, String>>();

		// Each option string is used as both the value and the displayed text. A null or empty
		// options array gives a select with no options.
		if (!BcCollectionUtil.isEmpty(options))
		{
			for (String option : options)
			{
				pairList.add(new BcPair<String, String>(option, option));
			}
		}
		// value is passed along with the option pairs, so the option equal to value can be marked
		// as selected.
		selectTag.append(this.getHtmlBuilder().select(tagAttributeList, key, pairList, value, null));

		sb.append(selectTag);

		// コンテナ要素
		sb.append(this.getHtmlBuilder().div_end());

		// 補助テキスト表示
		if (!readonly)
		{
			Boolean characterCounterEnabled = false;
			String helperTextDiv = this.createHelperTextDiv(helperTextId, helperText, errMsg, characterCounterEnabled);
			if (!BcStringUtil.isEmpty(helperTextDiv))
			{
				sb.append(helperTextDiv);
			}
		}

		sb.append(this.getHtmlBuilder().lineSep);

		return sb.toString();
	}
}
