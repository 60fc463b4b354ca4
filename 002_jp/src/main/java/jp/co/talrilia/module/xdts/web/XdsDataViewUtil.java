/*
 * Builds the HTML input controls for an xdts data screen. One createControlUnitList overload wraps
 * a custom SQL's text in a single styled text area. The other walks each select context of an
 * extraction condition, sorts its control contexts and turns each into an XdtsControlUnit through
 * createControlUnit. That method hands General, OrderBy and RowLimit contexts to
 * createHtmlComponent, which picks a text area, text field, datalist field, checkbox group, radio
 * group, three-way boolean group or select from the control type and the option list. The
 * createCondition overloads build a standalone checkbox panel by making up a control context and
 * rendering it inside a styled div.
 */
package jp.co.talrilia.module.xdts.web;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcButtonGroup;
import jp.co.talrilia.html.component.WhcCheckBox;
import jp.co.talrilia.html.component.WhcComponent;
import jp.co.talrilia.html.component.WhcDiv;
import jp.co.talrilia.html.component.WhcInput;
import jp.co.talrilia.html.component.WhcRadioButton;
import jp.co.talrilia.html.component.WhcSelect;
import jp.co.talrilia.html.component.WhcTextArea;
import jp.co.talrilia.html.component.WhcTextField;
import jp.co.talrilia.html.component.WhcUtil;
import jp.co.talrilia.lib.html.mdc.MdcConstants;
import jp.co.talrilia.lib.html.mdc.MdcCreator;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * xdtsデータ表示用コントロール生成ユーティリティ
 *
 */
public class XdsDataViewUtil extends BcLoggableObject {
    
    // --------------------------------------------------------------------------------
    // static メソッド
    // --------------------------------------------------------------------------------
    
    
    /**
     * @param wcbArg
     * @param customSql カスタムSQL
     * @param elementName
     * @return
     * @throws Exception 
     */
    public static List<XdtsControlUnit> createControlUnitList(
            WbsArgument wcbArg,
            XdtsCustomSql customSql,
            String elementName
            ) throws Exception {
        // The returned list always holds exactly one unit.
        List<XdtsControlUnit> controlUnitList = new ArrayList<>();

        XdtsControlUnit controlUnit = new XdtsControlUnit();

        // The unit takes the custom SQL's name, while the text area uses elementName as its input
        // name and the SQL text as its initial content.
        controlUnit.name = customSql.name;

        WhcTextArea textArea = new WhcTextArea(elementName, customSql.sql);
        controlUnit.whcComponent = textArea;
        
        CssBuiler cssBuiler = new CssBuiler();
        // The style is inlined through the global attribute, giving a full-width, 14em-high,
        // borderless box on the primary background colour.
        cssBuiler.width("100%").height("14em").padding("0.2rem").border("0px").background_color("var(--primary-bg)").outline("none");
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.style = cssBuiler.build();
        textArea.setGlobalAttribute(globalAttribute);
        
        controlUnitList.add(controlUnit);

        return controlUnitList;
    }

    /**
     * 抽出条件のコントロール情報生成
     * 
     * @param extractionCondition 抽出条件
     * @param userSetting 
     * @return 
     * 
     * @throws Exception
     */
    public static List<XdtsControlUnit> createControlUnitList(XdtsExtractionCondition extractionCondition,
            XdtsUserSetting userSetting) throws Exception {

        HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();
        WhcBuilder whcBuilder = new WhcBuilder(htmlBuilder);

        List<XdtsControlUnit> controlUnitList = new ArrayList<>();

        // The index i of the select context and j of the sorted control context together form the
        // default input name, so names stay unique across all select contexts.
        for (int i = 0; i < extractionCondition.selectContextList.size(); i++) {
            XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);
            // sort
            List<XdtsControlContext> sortedControlContextList =
                    XdtsSqlParserUtil.sortControlContext(selectContext.controlContextList);

            // Because isEdit stays true inside this loop, every sorted context passes the check
            // below whatever its displayOrder, and true is also what createControlUnit receives.
            boolean isEdit = true;
            for (int j = 0; j < sortedControlContextList.size(); j++) {
                XdtsControlContext controlContext = sortedControlContextList.get(j);

                if (isEdit || controlContext.displayOrder > 0) {
                    // controlUnit
                    String name  = "v" + i + "-" + j;
                    
                    // The default name follows "v" + i + "-" + j, so the second context of the
                    // first select is named "v0-1". Row-limit and order-by contexts take the
                    // context's own name instead.
                    if (controlContext.contextType == XdtsConstants.ContextType.RowLimit
                            || controlContext.contextType == XdtsConstants.ContextType.OrderBy
                            ) {
                        name = controlContext.name;
                    }
                        
                    XdtsControlUnit controlUnit = createControlUnit(
                            selectContext,
                            controlContext,
                            userSetting,
                            isEdit,
                            name);
                    // createControlUnit returns null for any context type other than General,
                    // OrderBy or RowLimit, and such contexts add no unit.
                    if (controlUnit != null) {
                        controlUnitList.add(controlUnit);
                    }

                }
            }
        }
        return controlUnitList;
    }

    /**
     * @param xdtsSelect
     * @param controlContext
     * @param userSetting 
     * @param isEdit 
     * @param inputName 
     * @return
     * @throws Exception 
     */
    public static XdtsControlUnit createControlUnit(
            XdtsSelectContext xdtsSelect,
            XdtsControlContext controlContext,
            XdtsUserSetting userSetting, 
            boolean isEdit,
            String inputName)
            throws Exception {

        XdtsControlUnit controlUnit = new XdtsControlUnit();

        // The unit keeps the select and control contexts it was built from, alongside the display
        // name as its item label.
        controlUnit.name = inputName;
        controlUnit.xdtsSelect = xdtsSelect;
        controlUnit.controlContext = controlContext;

        // 1.項目名
        controlUnit.itemName = controlContext.displayName;

        // 2.htmlComponent生成
        if (controlContext.contextType == XdtsConstants.ContextType.General) {
            // General contexts and OrderBy/RowLimit contexts both go through createHtmlComponent
            // with the unit's name, so the component's input name matches the unit name.
            controlUnit.whcComponent = createHtmlComponent(controlContext, userSetting, 
                    controlUnit.name);
        }
        else if (controlContext.contextType == XdtsConstants.ContextType.OrderBy
                || controlContext.contextType == XdtsConstants.ContextType.RowLimit) {
            controlUnit.whcComponent = createHtmlComponent(controlContext, userSetting, 
                    controlUnit.name);
        }
        else {
            // カスタムコンテキストはとりあえず処理しない。

            return null;
        }

        return controlUnit;
    }

    /**
     * @param controlContext
     * @param userSetting
     * @param inputName
     * @return
     * @throws Exception
     */
    public static WhcComponent createHtmlComponent(
            XdtsControlContext controlContext, XdtsUserSetting userSetting, String inputName)
            throws Exception {

        WhcComponent whcComponent = null;

        // The default value is worked out from the context together with the user setting, and the
        // option list from the context alone. Every branch below reads these two values.
        Object defaultValue = XdtsUtil.getDefaultValue(controlContext, userSetting);
        List<String> optionList = XdtsUtil.createOptionList(controlContext);

        // Text controls take one of three forms. With no options and more than one row they become
        // a text area. With no options and one row they become a search field in outlined
        // text-field divs. With options they become a search field with a suggestion list.
        if (controlContext.controlType == XdtsConstants.ControlType.Text) {
            if (BcCollectionUtil.isEmpty(optionList)) {
                if (controlContext.rowCount > 1) {
                    WhcTextArea textArea = new WhcTextArea(
                            inputName, 
                            BcStringUtil.toString(defaultValue));

                    textArea.columnCount = controlContext.columnCount;
                    textArea.rowCount = controlContext.rowCount;

                    whcComponent = textArea;
                }

                else {
                    WhcTextField textField = new WhcTextField(
                            inputName, 
                            BcStringUtil.toString(defaultValue),
                            controlContext.columnCount);
                    
                    textField.inputType = HtmlConstants.HtmlInputType.search;
                    
                    HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
                    // The MDC input class list is joined with spaces to form the class attribute.
                    globalAttribute.clazz = BcStringUtil.toSsv(MdcCreator.getInstance().text_field__input());
                    textField.setGlobalAttribute(globalAttribute);
                    
                    
                    // The nesting is div1 holding the input and then the notched-outline div2,
                    // which holds its leading, notch and trailing parts in that order.
                    WhcDiv div1 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_text_field, 
                            MdcConstants.MdcClass.mdc_text_field__dense, 
                            MdcConstants.MdcClass.mdc_text_field__outlined);
                            
                    div1.childList.add(textField);
                    
                    WhcDiv div2 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_notched_outline);
                    div1.childList.add(div2);
                    
                    WhcDiv div31 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_notched_outline__leading);
                    div2.childList.add(div31);
                    
                    WhcDiv div32 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_notched_outline__notch);
                    div2.childList.add(div32);
                    
                    WhcDiv div33 = WhcUtil.createDiv(
                            MdcConstants.MdcClass.mdc_notched_outline__trailing);
                    div2.childList.add(div33);

                    whcComponent = div1;
                }
            }
            else {
                WhcTextField textField = new WhcTextField(
                        inputName, 
                        BcStringUtil.toString(defaultValue),
                        controlContext.columnCount
                        );
                textField.inputType = HtmlConstants.HtmlInputType.search;
                
                textField.optionList = new ArrayList<String>();
                
                // The list attribute ties the field to its suggestions by the id inputName +
                // "-option", for example "v0-1-option".
                textField.list = inputName + "-option";
                textField.optionList.addAll(optionList);

                whcComponent = textField;
            }
        }
        else if (controlContext.controlType == XdtsConstants.ControlType.CheckBox) {
            // Checkbox: display names come from displayName parsed as CSV and are matched to
            // options by position. With no displayName, or fewer names than options, the option
            // values are shown as labels.
            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);

            if (!BcCollectionUtil.isEmpty(optionList)) {
                // The default value is read as one CSV row, and each option found in it starts
                // checked. For example, a default of "a,c" with options a, b and c checks a and c.
                List<String> tmpList = BcCsvUtil.parseCsvRow(
                        BcStringUtil.toString(defaultValue), true);

                List<String> displayNameList = null;
                if (BcStringUtil.isEmpty(controlContext.displayName)) {
                    displayNameList = optionList;
                }
                else {
                    displayNameList = BcCsvUtil.parseCsvRow(controlContext.displayName, true);
                    // When there are fewer names than options, the option values are used instead.
                    // When there are more names, the extra ones are ignored because the loop runs
                    // over the options.
                    if (displayNameList.size() < optionList.size()) {
                        displayNameList = optionList;
                    }
                }

                for (int i = 0; i < optionList.size(); i++) {
                    String option = optionList.get(i);
                    String displayName = displayNameList.get(i);

                    // Each checkbox uses the option as its value and the display name plus two
                    // spaces as its label.
                    WhcCheckBox checkBox = new WhcCheckBox(option, 
                            displayName + "  ");

                    tmpList.contains(option);
                    if (tmpList.contains(option)) {
                        checkBox.checked = true;
                    }

                    buttonGroup.childList.add(checkBox);

                }
            }
            whcComponent = buttonGroup;
        }
        else if (controlContext.controlType == XdtsConstants.ControlType.RadioButton) {
            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);

            if (!BcCollectionUtil.isEmpty(optionList)) {
                for (String option : optionList) {
                    WhcRadioButton radioButton = new WhcRadioButton(option, option);
                    // String.equals is used here, so the radio starts checked only when the
                    // default is a String equal to the option.
                    if (option.equals(defaultValue)) {
                        radioButton.checked = true;
                    }
                    buttonGroup.childList.add(radioButton);
                }
            }
            whcComponent = buttonGroup;
        }
        else if (controlContext.controlType == XdtsConstants.ControlType.Boolean) {

            WhcButtonGroup buttonGroup = new WhcButtonGroup(inputName);

            // There are always three radio buttons: "null" labelled with the not-specified word,
            // then "true" and "false" with capitalized labels "True" and "False".
            WhcRadioButton radioButtonNull = new WhcRadioButton(
                    "null",
                    BcWords.getInstance().notSpecified);

            WhcRadioButton radioButtonTrue = new WhcRadioButton(
                    Boolean.toString(true),
                    StringUtils.capitalize(Boolean.toString(true)));
            WhcRadioButton radioButtonFalse = new WhcRadioButton(
                    Boolean.toString(false),
                    StringUtils.capitalize(Boolean.toString(false)));

            // An empty default selects not-specified. Any other default is parsed as a boolean,
            // and anything that does not parse as true selects false.
            if (BcStringUtil.isEmpty(defaultValue)) {
                radioButtonNull.checked = true;
            }
            else if (BcBooleanUtil.parseBoolean(
                    BcStringUtil.toString(defaultValue))) {
                radioButtonTrue.checked = true;
            }
            else {
                radioButtonFalse.checked = true;
            }

            buttonGroup.childList.add(radioButtonNull);
            buttonGroup.childList.add(radioButtonTrue);
            buttonGroup.childList.add(radioButtonFalse);

            // Every child input is given the group's name, so the three radios submit under one
            // name and act as one exclusive choice.
            for (int i = 0; i < buttonGroup.childList.size(); i++) {
                WhcInput whcImput = buttonGroup.childList.get(i);
                whcImput.name = buttonGroup.name;
            }

            whcComponent = buttonGroup;
        }
        else if (controlContext.controlType == XdtsConstants.ControlType.Select) {

            // Select: each option's value and label are the same string. The selected value is
            // the default worked out from the context and the user setting.
            WhcSelect whcSelect = new WhcSelect(inputName);

            for (int i = 0; i < optionList.size(); i++) {
                String option = optionList.get(i);
                // Each option supplies both the value and the label of its entry.
                whcSelect.addOption(option, option);
            }

            whcSelect.setValue(BcStringUtil.toString(defaultValue));

            whcComponent = whcSelect;
        }

        else {
            // Any control type not handled above is rejected, with the type in the message.
            throw new Exception("controlContext.controlType=" + controlContext.controlType);
        }

        return whcComponent;
    }


    

    /**
     * @param inputName
     * @return
     * @throws Exception 
     */
    public static String createCondition(
            HtmlBuilder htmlBuilder,
            String inputName, 
            List<String> optionList,
            List displayNameList,
            String defaultValue,
            String title) throws Exception {

        StringBuilder sb = new StringBuilder();
        
        // The panel is a div with the rounded-corner, shadow and padding classes, and its closing
        // tag is added after the control.
        sb.append(htmlBuilder.div_start(new String[] {
                ExtwCssUtil.ExtwClass.extw_box_radius_8px.className,
                ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className,
                ExtwCssUtil.ExtwClass.extw_padding_08rem.className}));
        
        sb.append(htmlBuilder.p(title, true, true));

        // The made-up context is always a checkbox type. Options and display names are stored as
        // CSV strings, the form in which the checkbox branch reads displayName back and matches it
        // to options by position.
        XdtsControlContext controlContext = new XdtsControlContext();
        controlContext.controlType = XdtsConstants.ControlType.CheckBox;
        controlContext.options = BcCsvUtil.toCsv(optionList, true);
        controlContext.defaultValue = defaultValue;
        // Without display names, displayName stays unset and the checkboxes show the option values
        // as their labels.
        if (!BcCollectionUtil.isEmpty(displayNameList)) {
            controlContext.displayName = BcCsvUtil.toCsv(displayNameList, true);
        }

        // No user setting is passed, so createHtmlComponent gets null for it.
        XdtsUserSetting userSetting = null;
        

        // コントロールの作成
        WhcComponent whcComponent = createHtmlComponent(
                controlContext, userSetting, inputName);

        // コントロールをレンダリング
        WhcBuilder whcBuilder = new WhcBuilder(htmlBuilder);
        // The built component is rendered to HTML and placed between the title and the closing
        // div.
        sb.append(whcBuilder.createComponentHtml(whcComponent, true));
        
        
        sb.append(htmlBuilder.div_end());
        
        return sb.toString();
    }
    
    /**
     * @param inputName
     * @param optionCollection
     * @throws Exception 
     */
    public static String createCondition(
            HtmlBuilder htmlBuilder,
            String inputName, 
            Collection<? extends Map.Entry> optionCollection,
            String defaultValue,
            String title) throws Exception {

        // Each entry's key becomes an option value and its value becomes the display label, in the
        // collection's iteration order. For example, an entry "1"→"Yes" yields a checkbox with
        // value "1" labelled "Yes".
        List optionList = new ArrayList<>();
        List displayNameList = new ArrayList<>();
        for (Map.Entry mapEntry : optionCollection) {
            optionList.add(mapEntry.getKey());
            displayNameList.add(mapEntry.getValue());
        }
        return createCondition(htmlBuilder,
                inputName, optionList, displayNameList, defaultValue, title);
    }
}
