/*
 * Contract for one web server settings tab: add itself to a tab pane, load and store values in a
 * shared string map, and validate.
 */
package jp.co.talrilia.module.xsys.fx;

import java.util.Map;

import javafx.scene.control.TabPane;

import jp.co.talrilia.base.util.BcResult;

public interface XsysWebServerSetting {

	void storeData(Map<String, String> map) throws Exception;

	void setData(Map<String, String> map) throws Exception;

	BcResult validate() throws Exception;

	void setTab(TabPane tabPane) throws Exception;
}
