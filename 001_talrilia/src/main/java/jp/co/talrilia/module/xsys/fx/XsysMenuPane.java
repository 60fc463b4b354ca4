/*
 * Builds the module menu area from the application "type" property. The type selects one menu
 * class name, which is instantiated by reflection as an XysMenuIF and used as a Node. A single
 * module goes straight into the center; otherwise the modules go into a tab pane. After layout,
 * start() runs on every instance. setWindowMenu and setMenu then pass the desktop's menus to each
 * instance, in list order.
 */
package jp.co.talrilia.module.xsys.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.layout.StackPane;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.fx.XdtsMenuPane;
import jp.co.talrilia.module.xfil.fx.XfilMenuPane;
import jp.co.talrilia.module.xsys.common.XsysConstants;

public class XsysMenuPane extends FxBorderPane {

	/**
	 * Class names come from the type check, and instances are added in the same order. The menu
	 * and start loops follow instanceList order.
	 */
	List<String> classNameList = new ArrayList<>();
	List<XysMenuIF> instanceList = new ArrayList<>();
	
	public XsysMenuPane() throws Exception{

		AfbApplication app = AfbApplication.getInstance();;
		String appType = app.properties.getProperty("type");
				
		// Database Client
		if ( XsysConstants.AppType.DatabaseClient.appType.equals(appType)){
			this.classNameList.add(XdtsMenuPane.class.getName());			
		}		
		// MovieFiler
		else if ( XsysConstants.AppType.MovieFiler.appType.equals(appType)){
			this.classNameList.add(XfilMenuPane.class.getName());
		}
		

		// Exactly one module is placed directly, with no tab around it.
		if (this.classNameList.size()== 1){
			this.setComponant_1();
		}else{
			this.setComponant_TabPane();
		}
		
		FxUtil.setPaddingDefault(this);
		// start runs last, after every instance has been created and placed.
		this.start();
		
	}

	protected void setComponant_1() throws Exception{

		// center pane
		String className = this.classNameList.get(0);
		Class clazz = Class.forName(className);
		// The cast requires the class to implement XysMenuIF, and setCenter below also needs it to
		// be a Node.
		XysMenuIF menuInterface  = (XysMenuIF) BcReflectUtil.createInstance(clazz);
		this.instanceList.add(menuInterface);
		
		this.setCenter((Node) menuInterface);		
	
	}
	
	protected void setComponant_TabPane() throws Exception{
		
		FxTabPane tabPane1 = new FxTabPane();
		tabPane1.setSide(Side.TOP);
		
		for (int i = 0; i < this.classNameList.size(); i++) {
			String className = this.classNameList.get(i);

			XysMenuIF menuInterface = null;
			try {
				Class clazz = Class.forName(className);
				menuInterface  = (XysMenuIF) BcReflectUtil.createInstance(clazz);
				this.instanceList.add(menuInterface);				
			} catch (ClassNotFoundException ex) {
				BcLogUtil.error(ex);
			} catch (Exception ex) {
				throw ex;
			}

			Tab tab = new Tab();
			tab.setText(menuInterface.getTitle());	
			tab.setGraphic( menuInterface.getImageView() );
			tab.setContent((Node) menuInterface);
			// Tabs cannot be closed, so every module stays reachable.
			tab.setClosable(false);
			tabPane1.getTabs().add(tab);

		}

		// 先頭タブを選択
		if (tabPane1.getTabs().size() > 0) {
			Tab tab = tabPane1.getTabs().get(0);
			tabPane1.getSelectionModel().select(tab);
		}
		
		// The tab pane is wrapped in a StackPane before being placed in the center.
		StackPane stackPane = new StackPane();
		stackPane.getChildren().addAll(tabPane1);
		this.setCenter(stackPane);
	}
	
	public void setWindowMenu(Menu menu) throws Exception{
		// Every module receives the same window Menu, so their items accumulate in list order.
		for (int i = 0; i < this.instanceList.size(); i++) {
			XysMenuIF menuIF = this.instanceList.get(i);
			menuIF.setWindowMenu(menu);
		}
	}

	public void setMenu(MenuBar menuBar) throws Exception{
		for (int i = 0; i < this.instanceList.size(); i++) {
			XysMenuIF menuIF = this.instanceList.get(i);
			menuIF.setMenu(menuBar);
		}
	}
	
	public void start() throws Exception{
		for (int i = 0; i < this.instanceList.size(); i++) {
			XysMenuIF menuIF = this.instanceList.get(i);
			menuIF.start();
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

	}
}
