/*
 * Builds the input controls of a search screen from query definitions. One createControlUnitList
 * overload turns a custom SQL into a single full-width text area. The other walks every select
 * context of an extraction condition, sorts its control contexts, names each one and hands it to
 * createControlUnit, which keeps only General, OrderBy and RowLimit contexts and asks
 * createHtmlComponent for the component. createHtmlComponent maps the control type to a text
 * field, text area, checkbox group, radio group or three-way boolean choice, preselecting from the
 * default value. The createCondition overloads reuse it through a temporary checkbox control
 * context rendered inside a titled box.
 */
package jp.co.talrilia.module.xdts.wcb;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcButtonGroup;
import jp.co.talrilia.html.component.WhcCheckBox;
import jp.co.talrilia.html.component.WhcComponent;
import jp.co.talrilia.html.component.WhcDiv;
import jp.co.talrilia.html.component.WhcInput;
import jp.co.talrilia.html.component.WhcRadioButton;
import jp.co.talrilia.html.component.WhcTextArea;
import jp.co.talrilia.html.component.WhcTextField;
import jp.co.talrilia.html.component.WhcUtil;
import jp.co.talrilia.lib.html.mdc.MdcConstants;
import jp.co.talrilia.lib.html.mdc.MdcCreator;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;

/**
 *
 * サーチ用のユーティリティ。
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class XdsSearchUtil extends BcLoggableObject {

    /**
     * コントロールユニットを作成する。
     *
     * @param wcbArg WCB引数
     * @param customSql カスタムSQL
     * @param elementName 画面項目名
     * @return 編集ユニットリスト
     * @throws Exception すべての例外
     */
    public static List<XdtsControlUnit> createControlUnitList(WbsArgument wcbArg, XdtsCustomSql customSql, String elementName) throws Exception {
        // This overload always returns a list of exactly one unit.
        List<XdtsControlUnit> controlUnitList = new ArrayList<XdtsControlUnit>();

        XdtsControlUnit controlUnit = new XdtsControlUnit();

        /** 画面項目 */
        controlUnit.name = customSql.name;

        {
            // The text area's name is the caller's elementName and its initial content is the
            // custom SQL text.
            WhcTextArea textArea = new WhcTextArea(elementName, customSql.sql);
            controlUnit.whcComponent = textArea;
            CssBuiler cssBuiler = new CssBuiler();
            // Fills the width, fixes the height at 14em, drops the border and outline and takes
            // the background from the CSS variable --primary-bg; the result becomes the area's
            // inline style attribute.
            cssBuiler.width("100%").height("14em").padding("0.2rem").border("0px").background_color("var(--primary-bg)").outline("none");
            HtmlGlobalAttribute ga = new HtmlGlobalAttribute();
            ga.style = cssBuiler.build();
            textArea.setGlobalAttribute(ga);
        }

        // リストに追加
        controlUnitList.add(controlUnit);

        return controlUnitList;
    }

    /**
     * コントロールユニットを作成する。
     *
     * @param extractionCondition　選択した抽出条件
     * @param userSetting ユーザー設定
     * @return コントロールユニットのListを作成する
     * @throws Exception すべての例外
     */
    public static List<XdtsControlUnit> createControlUnitList(XdtsExtractionCondition extractionCondition, XdtsUserSetting userSetting) throws Exception {
        HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();

        WhcBuilder whcBuilder = new WhcBuilder(htmlBuilder);
        List<XdtsControlUnit> controlUnitList = new ArrayList<XdtsControlUnit>();

        // The outer index i identifies the select context and is part of every positional name
        // built below.
        for (int i=0; i<extractionCondition.selectContextList.size(); i++) {
            XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);
            // The inner index j counts positions in the sorted list, so generated names follow the
            // sorted order, not the stored one.
            List<XdtsControlContext> sortedControlContextList = XdtsSqlParserUtil.sortControlContext(selectContext.controlContextList);
            // isEdit is fixed to true, so the displayOrder check below never skips an entry here
            // and every context is passed on with edit set.
            boolean isEdit = true;
            for (int j = 0; j < sortedControlContextList.size(); j++) {
                XdtsControlContext controlContext = sortedControlContextList.get(j);
                // 編集以外では表示順のない項目を対象外とする
                if (!isEdit && controlContext.displayOrder <= 0) {
                    continue;
                }

                // Positional name: for example, the third control of the second select context
                // gives i=1, j=2 and the name "v1-2".
                String name = "v"+i+"-"+j;
                if (controlContext.contextType == XdtsConstants.ContextType.RowLimit || controlContext.contextType == XdtsConstants.ContextType.OrderBy) {
                    // RowLimit and OrderBy controls keep the name stored in their context instead
                    // of a positional one.
                    name = controlContext.name;
                }
                XdtsControlUnit controlUnit = createControlUnit(selectContext, controlContext, userSetting, isEdit, name);
                // createControlUnit returns null for context types it does not display, and those
                // are left out of the list.
                if (controlUnit != null) {
                    controlUnitList.add(controlUnit);
                }
            }
        }
        return controlUnitList;
    }

    /**
    *
    * コントロールユニットを作成する。
    *
    * @param selectContext 1つのContext
    * @param controlContext コントロールコンテキスト
    * @param userSetting ユーザー設定情報
    * @param isEdit 編集画面か
    * @param name 画面項目名
    * @return null：属性：非表示、そのほかは表示
    * @throws Exception すべての例外
    */
    public static XdtsControlUnit createControlUnit(XdtsSelectContext selectContext, XdtsControlContext controlContext, XdtsUserSetting userSetting, boolean isEdit, String name) throws Exception {
        BcLogUtil.debug("createControlUnit.controlType="+controlContext.controlType + " controlContext.name="+controlContext.name);
        XdtsControlUnit controlUnit = new XdtsControlUnit();

        /** 画面項目 */
        controlUnit.name = name;

        // The unit keeps references to the select and control contexts alongside the component
        // built from them.
        controlUnit.selectContext = selectContext;
        controlUnit.controlContext = controlContext;

        /** 件名 */
        controlUnit.itemName = controlContext.displayName;

        // General, OrderBy and RowLimit are handled identically; any other contextType, including
        // null, discards the partly built unit and returns null.
        if (controlContext.contextType == XdtsConstants.ContextType.General) {
            controlUnit.whcComponent = createHtmlComponent(controlContext, userSetting, controlUnit.name);
        } else if (controlContext.contextType == XdtsConstants.ContextType.OrderBy || controlContext.contextType == XdtsConstants.ContextType.RowLimit) {
            controlUnit.whcComponent = createHtmlComponent(controlContext, userSetting, controlUnit.name);
        } else {
            return null;
        }
        return controlUnit;
    }

    /**
     *
     * HTMLコンポーネントを作成する。
     *
     * <pre>
     * 編集、新規画面用
     * </pre>
     *
     * @param controlContext コントロールのコンテキスト
     * @param userSetting ユーザー設定情報
     * @param inputName 入力項目名
     * @return HTMLコンポーネント
     * @throws Exception すべての例外
     */
    public static WhcComponent createHtmlComponent(XdtsControlContext controlContext, XdtsUserSetting userSetting, String inputName) throws Exception {
        BcLogUtil.debug("controlContext.controlType="+controlContext.controlType +" controlContext.name="+controlContext.name);
        WhcComponent whcComponent = null;

        // The default comes from XdtsUtil.getDefaultValue using both the control context and the
        // user setting; it is an Object, so each branch below converts or compares it in its own
        // way.
        Object defaultValue = XdtsUtil.getDefaultValue(controlContext, userSetting);
        BcLogUtil.debug(controlContext.name + ":defaultValue="+defaultValue);
        // A non-empty option list turns the Text branch into a field with suggestions and supplies
        // the choices for the CheckBox and RadioButton branches; the Boolean branch ignores it.
        List<String> optionList = XdtsUtil.createOptionList(controlContext);
        if (controlContext.controlType == XdtsConstants.ControlType.Text) {
            if (BcCollectionUtil.isEmpty(optionList)) {
                // More than one row gives a text area sized by columnCount and rowCount; a
                // rowCount of 1, 0 or less gives a single-line field.
                if (controlContext.rowCount > 1) {
                    WhcTextArea textArea = new WhcTextArea(inputName, BcStringUtil.toString(defaultValue));
                    textArea.columnCount = controlContext.columnCount;
                    textArea.rowCount = controlContext.rowCount;
                    whcComponent = textArea;
                } else {
                    WhcTextField textField = new WhcTextField(inputName, BcStringUtil.toString(defaultValue), controlContext.columnCount);
                    HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
                    // The input's class attribute is the MDC text field input class list joined by
                    // BcStringUtil.toSsv.
                    globalAttribute.clazz = BcStringUtil.toSsv(MdcCreator.getInstance().text_field__input());
                    textField.setGlobalAttribute(globalAttribute);

                    // Builds the outlined MDC structure: div1 holds the input and then div2, and
                    // div2 holds the leading, notch and trailing outline divs in that order.
                    WhcDiv div1 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_text_field,
                            MdcConstants.MdcClass.mdc_text_field__dense,
                            MdcConstants.MdcClass.mdc_text_field__outlined
                            );
                    div1.childList.add(textField);
                    WhcDiv div2 = WhcUtil.createDiv(MdcConstants.MdcClass.mdc_notched_outline);
                    div1.childList.add(div2);
                    WhcDiv div3 = WhcUtil.createDiv(MdcConstants.MdcClass.mdc_notched_outline__leading);
                    div2.childList.add(div3);
                    div3 = WhcUtil.createDiv(MdcConstants.MdcClass.mdc_notched_outline__notch);
                    div2.childList.add(div3);
                    div3 = WhcUtil.createDiv(MdcConstants.MdcClass.mdc_notched_outline__trailing);
                    div2.childList.add(div3);

                    whcComponent = div1;
                }
            } else {
                // With options present rowCount is not consulted, so the control is always a
                // single-line field.
                WhcTextField textField = new WhcTextField(inputName, BcStringUtil.toString(defaultValue), controlContext.columnCount);

                // 以下optionを定義
                textField.list = inputName+"-option";
                textField.optionList = new ArrayList<String>();
                textField.optionList.addAll(optionList);
                whcComponent = textField;
            }
        } else if (controlContext.controlType == XdtsConstants.ControlType.CheckBox) {
            // With no options the group is still returned, just without checkboxes.
            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);
            if (!BcCollectionUtil.isEmpty(optionList)) {
                // The default is read as one CSV row, and each option found in it starts checked;
                // for example, a default of "a,b" with options a, b and c checks a and b.
                List<String> tmpList = BcCsvUtil.parseCsvRow(BcStringUtil.toString(defaultValue), true);

                List<String> displayNameList = null;
                // Labels are matched to options by index. When displayName is empty, the option
                // values serve as labels. Otherwise the parsed list is used only when it has at
                // least as many entries as there are options; a shorter one falls back to the values.
                if (BcStringUtil.isEmpty(controlContext.displayName)) {
                    displayNameList = optionList;
                } else {
                    displayNameList = BcCsvUtil.parseCsvRow(controlContext.displayName, true);
                    if (displayNameList.size() < optionList.size()) {
                        displayNameList = optionList;
                    }
                }

                // Example: options A, B, C with displayName "x,y,z" are labelled x, y, z; with
                // "x,y" the parsed list has 2 entries, fewer than 3, so the labels become A, B, C.
                // Names beyond the option count are ignored.
                for (int i=0; i<optionList.size(); i++) {
                    String option = optionList.get(i);
                    String displayName = displayNameList.get(i);
                    // The checkbox value is the option and its label is the display name followed
                    // by two spaces.
                    WhcCheckBox checkBox = new WhcCheckBox(option, displayName+"  ");
                    boolean contain = tmpList.contains(option);
                    if (tmpList.contains(option)) {
                        checkBox.checked = true;
                    }
                    buttonGroup.childList.add(checkBox);
                }
            }
            whcComponent = buttonGroup;
        } else if (controlContext.controlType == XdtsConstants.ControlType.RadioButton) {
            // Each radio uses the option as both value and label.
            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);
            if (!BcCollectionUtil.isEmpty(optionList)) {
                for (String option : optionList) {
                    WhcRadioButton radioButton = new WhcRadioButton(option, option);
                    // String.equals is true only when defaultValue is a String with the same text,
                    // so a default of any other type checks no button.
                    if (option.equals(defaultValue)) {
                        radioButton.checked = true;
                    }
                    buttonGroup.childList.add(radioButton);
                }
            }
            whcComponent = buttonGroup;
        } else if (controlContext.controlType == XdtsConstants.ControlType.Boolean) {
            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);
            // Values are "null", "true" and "false"; labels are the not-specified word, "True" and
            // "False", and the three are added in that order.
            WhcRadioButton radioButtonNull = new WhcRadioButton("null", BcWords.getInstance().notSpecified);
            WhcRadioButton radioButtonTrue = new WhcRadioButton(Boolean.toString(true), StringUtils.capitalize(Boolean.toString(true)));
            WhcRadioButton radioButtonFalse= new WhcRadioButton(Boolean.toString(false), StringUtils.capitalize(Boolean.toString(false)));

            // An empty default selects the not-specified choice; any other value is parsed by
            // BcBooleanUtil.parseBoolean, and a false result selects False.
            if (BcStringUtil.isEmpty(defaultValue)) {
                radioButtonNull.checked = true;
            } else {
                boolean flag = BcBooleanUtil.parseBoolean(BcStringUtil.toString(defaultValue));
                if (flag) {
                    radioButtonTrue.checked = true;
                } else {
                    radioButtonFalse.checked = true;
                }
            }
            buttonGroup.childList.add(radioButtonNull);
            buttonGroup.childList.add(radioButtonTrue);
            buttonGroup.childList.add(radioButtonFalse);
            // Giving every radio the group's name makes them share one name attribute, so the
            // browser lets only one be selected and submits it under that name.
            for (int i = 0; i < buttonGroup.childList.size(); i++) {
                WhcInput whcImput = buttonGroup.childList.get(i);
                whcImput.name = buttonGroup.name;
            }
            whcComponent = buttonGroup;
        } else {
            // Any other control type, including null, fails with the type in the message.
            throw new Exception("controlContext.controlType="+controlContext.controlType);
        }
        return whcComponent;
    }

    /**
     *
     * チェックボックスでの条件を作成する。
     *
     * @param htmlBuilder HTMLビルダー
     * @param inputName 入力項目名
     * @param optionList オプションリスト
     * @param displayNameList 表示名リスト
     * @param defaultValue デフォルト値
     * @param title カラム名
     * @return チェックボックスでの条件
     * @throws Exception すべての例外
     */
    public static String createCondition(HtmlBuilder htmlBuilder, String inputName, List<String> optionList, List displayNameList, String defaultValue, String title) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Opens a rounded, shadowed, padded box that div_end at the bottom closes.
        sb.append(htmlBuilder.div_start(new String[] {
                ExtwCssUtil.ExtwClass.extw_box_radius_8px.className,
                ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className,
                ExtwCssUtil.ExtwClass.extw_padding_08rem.className
                }));

        sb.append(htmlBuilder.p(title, true, true));

        // A temporary control context carries only the control type, options, default and labels
        // into createHtmlComponent, so the checkbox group is built by the same code as stored
        // controls.
        XdtsControlContext controlContext = new XdtsControlContext();
        controlContext.controlType = XdtsConstants.ControlType.CheckBox;
        // Options and labels go in as CSV text, the form a stored control context holds them in;
        // labels are parsed back there and matched to options by index.
        controlContext.options = BcCsvUtil.toCsv(optionList, true);
        controlContext.defaultValue = defaultValue;
        if (!BcCollectionUtil.isEmpty(displayNameList)) {
            controlContext.displayName = BcCsvUtil.toCsv(displayNameList, true);
        }

        XdtsUserSetting userSetting = null;
        WhcComponent whcComponent = createHtmlComponent(controlContext, userSetting, inputName);
        WhcBuilder whcBuilder = new WhcBuilder(htmlBuilder);
        // The component is rendered to HTML at once and placed inside the box.
        sb.append(whcBuilder.createComponentHtml(whcComponent, true));

        sb.append(htmlBuilder.div_end());

        return sb.toString();
    }

    /**
     *
     * チェックボックスでの条件を作成する。
     *
     * @param htmlBuilder HTMLビルダー
     * @param inputName 入力項目名
     * @param optionCollection オプションコレクション
     * @param defaultValue デフォルト値
     * @param title カラム名
     * @return チェックボックスでの条件
     * @throws Exception すべての例外
     */
    public static String createCondition(HtmlBuilder htmlBuilder, String inputName, Collection<? extends Map.Entry> optionCollection, String defaultValue, String title) throws Exception {
        // Keys become option values and entry values become labels, in the collection's iteration
        // order; for example, an entry ("1", "Open") gives a checkbox with value 1 labelled Open.
        List optionList = new ArrayList<String>();
        List displayNameList = new ArrayList<String>();
        for (Map.Entry mapEntry : optionCollection) {
            optionList.add(mapEntry.getKey());
            displayNameList.add(mapEntry.getValue());
        }

        return createCondition(htmlBuilder, inputName, optionList, displayNameList, defaultValue, title);
    }

}
