/*
 * Combines a menu settings pane and a data source pane into one web-server settings page.
 * storeData and setData pass the same map to both panes, menu first. validate merges both panes'
 * results, and setTab shows each pane on its own tab that cannot be closed.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.Map;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xsys.fx.XsysWebServerSetting;

public class XdtsWebServerSetting implements XsysWebServerSetting {
	/**
	 * The same two pane instances are shown in the tabs and used for data and validation, so what
	 * the user edits in a tab is what storeData writes.
	 */
	XdtsMenuSettingPane menuSettingPane = new XdtsMenuSettingPane();
	XdtsDataSourceSelectPane dataSourceSelectPane = new XdtsDataSourceSelectPane();


	public XdtsWebServerSetting() throws Exception {
	}

	@Override
	public void storeData(Map<String, String> data) throws Exception {
		menuSettingPane.storeData(data);
		dataSourceSelectPane.storeData(data);
	}

	@Override
	public void setData(Map<String, String> data) throws Exception {
		menuSettingPane.setData(data);
		dataSourceSelectPane.setData(data);
	}

	@Override
	public BcResult validate() throws Exception {
		BcResult result = new BcResult();
		// Results from both panes are merged into one, so problems in either pane are reported
		// together.
		result.addResult(menuSettingPane.validate());
		result.addResult(dataSourceSelectPane.validate());
		return result;
	}


	@Override
	public void setTab(TabPane tabPane) throws Exception {
		Tab tab = new Tab();
		tab.setText("Menu");
		tab.setContent(menuSettingPane);
		tab.setClosable(false);
		tabPane.getTabs().add(tab);

		tab = new Tab();
		tab.setText("Data Source");
		tab.setContent(dataSourceSelectPane);
		tab.setClosable(false);
		tabPane.getTabs().add(tab);

	}

}
