package jp.co.talrilia.module.xsys.fx;

import java.util.Map;

import javafx.scene.control.TabPane;

import jp.co.talrilia.base.util.BcResult;

/**
 * Each implementation owns one tab. The pane calls setTab once, then setData, validate and
 * storeData, all sharing one flat string map.
 */
public interface XsysWebServerSetting {

	/**
	 * GUIからデータを読み込んでmapにセットする。
	 * 
	 * @param map
	 * @throws Exception
	 */
	public void storeData(Map<String, String> map) throws Exception;

	/**
	 * GUIにデータをセットする。
	 * 
	 * @param map
	 * @throws Exception
	 */
	public void setData(Map<String, String> map) throws Exception;

	/**
	 * GUIのデータをチェック
	 * 
	 * @return
	 * @throws Exception
	 */
	public BcResult validate() throws Exception;

	public void setTab(TabPane tabPane) throws Exception;
}
