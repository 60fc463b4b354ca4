/*
 * Basic web server settings form placed in its own non-closable tab, with fields for host name,
 * port, session timeout in seconds and site name. setData fills the fields from a string map, and
 * storeData writes them back under the same HttpServerProperty names, so a map round-trips through
 * the pane. validate only requires a host name.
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

	/**
	 * All four label and field units are added to this flow pane, which becomes the border pane's
	 * center.
	 */
	FxFlowPane centerPane = new FxFlowPane(11);

	FxTextField hostNameField = new FxTextField();
	FxNumberField portField = new FxNumberField();
	FxNumberField sessionTimeoutField = new FxNumberField();
	FxTextField siteNameField = new FxTextField();

	public XsysWebConfigPane() throws Exception {

		this.initComponant();
	}

	protected void initComponant() throws Exception {

		// Column counts set preferred widths only: 60 for host and site name, 6 for the port and 5
		// for the timeout.
		this.hostNameField.setPrefColumnCount(60);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().hostName.toPlain()), this.hostNameField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.portField.setPrefColumnCount(6);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().port), this.portField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.sessionTimeoutField.setPrefColumnCount(5);
		nodeUnit = new FxNodeUnit(
				new FxLabel(BcWords.getInstance().sessionTimeout.toPlain() + "(sec)"),
				this.sessionTimeoutField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.siteNameField.setPrefColumnCount(60);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().siteName), this.siteNameField);
		this.centerPane.addNodeUnit(nodeUnit);

		this.setCenter(this.centerPane);
	}

	@Override
	public void storeData(Map<String, String> map) throws Exception {
		// Values go into the caller's shared map, so they overwrite any earlier entry with the
		// same key; numbers are stored as decimal strings.
		map.put(XsysConstants.HttpServerProperty.hostName.name(),
				this.hostNameField.getText());
		map.put(XsysConstants.HttpServerProperty.port.name(),
				this.portField.getBigDecimal().toString());
		map.put(XsysConstants.HttpServerProperty.sessionTimeout.name(),
				this.sessionTimeoutField.getBigDecimal().toString());
		map.put(XsysConstants.HttpServerProperty.siteName.name(),
				this.siteNameField.getText());
	}

	@Override
	public void setData(Map<String, String> map) throws Exception {
		this.hostNameField.setText(map.get(XsysConstants.HttpServerProperty.hostName.name()));
		String tmpStr = map.get(XsysConstants.HttpServerProperty.port.name());
		// A missing port or timeout key yields null here, which is passed to parseInteger together
		// with the fallback 0.
		this.portField.setValue(BcNumberUtil.parseInteger(tmpStr, 0));
		tmpStr = map.get(XsysConstants.HttpServerProperty.sessionTimeout.name());
		this.sessionTimeoutField.setValue(BcNumberUtil.parseInteger(tmpStr, 0));
		this.siteNameField.setText(map.get(XsysConstants.HttpServerProperty.siteName.name()));
	}

	@Override
	public BcResult validate() throws Exception {
		BcResult result = new BcResult();

		BcInputValidator inputValidator = BcInputValidator.getInstance();
		// Only the host name is checked; port, timeout and site name are accepted as entered.
		inputValidator.notNullable(
				BcWords.getInstance().hostName.toPlain(),
				this.hostNameField.getText(), result.getErrorList());

		return result;
	}

	@Override
	public void setTab(TabPane tabPane) throws Exception {
		Tab tab = new Tab();
		tab.setText(XsysWords.getInstance().Basic_settings);
		// The tab holds this pane itself and cannot be closed by the user.
		tab.setContent(this);
		tab.setClosable(false);
		tabPane.getTabs().add(tab);
	}
}
