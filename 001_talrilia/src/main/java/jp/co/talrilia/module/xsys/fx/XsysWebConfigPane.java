/*
 * Provides the "basic settings" tab of the web server configuration. Four fields (host name, port,
 * session timeout in seconds, site name) are exchanged with a string map keyed by
 * HttpServerProperty names. setData loads the map into the fields, passing 0 as the default when
 * the numeric entries are parsed. storeData writes the fields back as strings. validate checks
 * only that a host name is present. setTab inserts the pane itself as a non-closable tab, so the
 * same field instances are read when storeData is called later.
 */
package jp.co.talrilia.module.xsys.fx;

import java.util.Map;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxNumberField;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.common.XsysWords;

public class XsysWebConfigPane extends FxBorderPane implements XsysWebServerSetting {

	FxFlowPane centerPane = new FxFlowPane(11);
	/**
	 * The map keys come from HttpServerProperty constant names, so renaming a constant changes the
	 * stored key.
	 */
	FxTextField hostNameField = new FxTextField();
	FxNumberField portField = new FxNumberField();
	FxNumberField sessionTimeoutField = new FxNumberField();
	FxTextField siteNameField = new FxTextField();

	public XsysWebConfigPane() throws Exception {
		this.initComponant();
	}

	protected void initComponant() throws Exception {

		this.hostNameField.setPrefColumnCount(60);
		// hostName and sessionTimeout are localized words that need toPlain for the label; the
		// other labels take their word directly.
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().hostName.toPlain()), this.hostNameField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.portField.setPrefColumnCount(6);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().port), this.portField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.sessionTimeoutField.setPrefColumnCount(5);
		// The label states the unit, seconds, because the number is stored without one.
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().sessionTimeout.toPlain() + "(sec)"), this.sessionTimeoutField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.siteNameField.setPrefColumnCount(60);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().siteName), this.siteNameField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.setCenter(this.centerPane);

	}

	@Override
	public void storeData(Map<String, String> map) throws Exception {

		map.put(XsysConstants.HttpServerProperty.hostName.name(), this.hostNameField.getText());
		// Numeric fields are stored as the text of their BigDecimal value. Host and site names are
		// stored as typed.
		map.put(XsysConstants.HttpServerProperty.port.name(), this.portField.getBigDecimal().toString());
		map.put(XsysConstants.HttpServerProperty.sessionTimeout.name(), this.sessionTimeoutField.getBigDecimal().toString());
		map.put(XsysConstants.HttpServerProperty.siteName.name(), this.siteNameField.getText());
	}

	public void setData(Map<String, String> map) throws Exception {

		this.hostNameField.setText(map.get(XsysConstants.HttpServerProperty.hostName.name()));

		String tmpStr = map.get(XsysConstants.HttpServerProperty.port.name());
		// 0 is passed to parseInteger as the default, which covers the case where map.get finds no
		// entry and returns null.
		Integer value = BcNumberUtil.parseInteger(tmpStr, 0);
		this.portField.setValue(value);

		tmpStr = map.get(XsysConstants.HttpServerProperty.sessionTimeout.name());
		value = BcNumberUtil.parseInteger(tmpStr, 0);
		this.sessionTimeoutField.setValue(value);

		this.siteNameField.setText(map.get(XsysConstants.HttpServerProperty.siteName.name()));
	}

	public BcResult validate() throws Exception {

		BcResult result = new BcResult();

		BcInputValidator inputValidator = BcInputValidator.getInstance();
		// Only the host name is required. Errors collect in the returned result instead of being
		// shown here, so the caller decides what to display.
		inputValidator.notNullable(BcWords.getInstance().hostName.toPlain(), this.hostNameField.getText(), result.getErrorList());

		return result;
	}

	/**
	 * タブを追加する。
	 * 
	 * @throws Exception
	 */
	public void setTab(TabPane tabPane) throws Exception {
		Tab tab = new Tab();
		tab.setText(XsysWords.getInstance().Basic_settings);
		// The pane itself is the tab content, so the fields the user edits in the tab are the ones
		// storeData reads.
		tab.setContent(this);
		tab.setClosable(false);
		tabPane.getTabs().add(tab);
	}
}
