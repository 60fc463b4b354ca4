package jp.co.talrilia.module.xdts.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.html.component.WhcButtonGroup;
import jp.co.talrilia.html.component.WhcCheckBox;
import jp.co.talrilia.html.component.WhcSelect;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;

/**
 * The data view page's input controls: a checkbox whose display name is the item's single label shows the option
 * values as labels; a select shows the value saved in the user setting.
 */
class XdsDataViewUtilTest {

	@Test
	void checkBoxWithOneLabelForSeveralOptionsShowsTheOptionValues() throws Exception {
		XdtsControlContext context = new XdtsControlContext();
		context.controlType = XdtsConstants.ControlType.CheckBox;
		context.displayName = "Status";
		context.options = "A,B";
		WhcButtonGroup group = (WhcButtonGroup) XdsDataViewUtil.createHtmlComponent(context, null, "v0-1");
		assertEquals(2, group.childList.size());
		assertEquals("B  ", ((WhcCheckBox) group.childList.get(1)).label);
	}

	@Test
	void selectShowsTheSavedUserValue() throws Exception {
		XdtsControlContext context = new XdtsControlContext();
		context.controlType = XdtsConstants.ControlType.Select;
		context.name = "city";
		context.options = "Osaka,Tokyo";
		context.defaultValue = "Osaka";
		XdtsUserSetting userSetting = new XdtsUserSetting();
		userSetting.map.put("city", "Tokyo");
		assertEquals("Tokyo", ((WhcSelect) XdsDataViewUtil.createHtmlComponent(context, userSetting, "v0-2")).getValue());
	}
}
