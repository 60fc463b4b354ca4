/*
 * Builds the main menu content from the application's "type" property. Each recognised type adds
 * one menu pane class name, which is instantiated by reflection and must be both an XysMenuIF and
 * a Node. With exactly one name the instance becomes the center node directly. Otherwise each
 * instance goes into its own non-closable tab. Instances are kept in creation order. start() is
 * called on each at the end of the constructor, and setMenu later forwards the window's menu bar
 * to each of them.
 */
package jp.co.talrilia.module.xsys.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.layout.StackPane;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.fx.XdtsProfileMenuPane;
import jp.co.talrilia.module.xfil.fx.XfilMenuPane;
import jp.co.talrilia.module.xsys.common.XsysConstants;

/**
 * メニューパネル<br/>
 */
public class XsysMenuPane extends FxBorderPane {

	/**
	 * Fully qualified class names. Their order decides the tab order and the order of the start
	 * and setMenu calls.
	 */
	List<String> classNameList = new ArrayList<String>();
	
	/**
	 * Instances created from classNameList, in the same order.
	 */
	List<XysMenuIF> instanceList = new ArrayList<XysMenuIF>();
	
	/**
	 * コンストラクタ
	 */
	public XsysMenuPane() throws Exception {
		
		// メニューパネルクラス
		AfbApplication application = AfbApplication.getInstance();

		String type = application.properties.getProperty("type");
		// An unknown or missing type leaves the list empty. That falls through to the tab branch
		// and produces an empty tab pane.
		if (XsysConstants.AppType.DatabaseClient.appType.equals(type)) {
			
			classNameList.add(XdtsProfileMenuPane.class.getName());
		
		} else if (XsysConstants.AppType.MovieFiler.appType.equals(type)) {
		
			classNameList.add(XfilMenuPane.class.getName());

		}
		
		// Exactly one class gets no tab wrapper and fills the center on its own.
		if (classNameList.size() == 1) {
			
			setComponant_1();
			
		} else {
		
			setComponant_TabPane();
		}
		
		// Runs once per instance, after the layout is built, during construction.
		start();
	}

	/**
	 * コンポーネントの設定
	 * @throws Exception
	 */
	protected void setComponant_1() throws Exception {
		
		String className = classNameList.get(0);
		Class clazz = Class.forName(className);
		// The casts require the created object to implement XysMenuIF here and to be a Node below.
		XysMenuIF menuInterface = (XysMenuIF) BcReflectUtil.getInstance(clazz);
		instanceList.add(menuInterface);
		
		setCenter((Node) menuInterface);
	
		FxUtil.setPaddingDefault(this);
	}

	/**
	 * タブのあるコンポーネントの設定
	 * @throws Exception
	 */
	protected void setComponant_TabPane() throws Exception {
		
		// タブパネル
		FxTabPane tabPane1 = new FxTabPane();
		tabPane1.setSide(Side.TOP);

		for(int i=0; i<classNameList.size(); i++) {
			
			String className = classNameList.get(i);
			
			XysMenuIF menuInterface = null;
			try {
				Class clazz = Class.forName(className);
				menuInterface = (XysMenuIF) BcReflectUtil.getInstance(clazz);
				instanceList.add(menuInterface);
				
			} catch (ClassNotFoundException ex) {
				BcLogUtil.error(ex);
			} catch (Exception ex) {
				// Other exceptions from loading or creating the class propagate out of the
				// constructor.
				throw ex;
			}
			
			Tab tab = new Tab();
			// Title and icon for the tab come from the instance itself.
			tab.setText(menuInterface.getTitle());
			tab.setGraphic(menuInterface.getImageView());
			tab.setContent((Node) menuInterface);

			tab.setClosable(false);
			tabPane1.getTabs().add(tab);
		}
		
		// 先頭のタブを選択
		if (tabPane1.getTabs().size() > 0) {
			Tab tab = tabPane1.getTabs().get(0);
			tabPane1.getSelectionModel().select(tab);
		}
		
		StackPane stackPane = new StackPane();
		stackPane.getChildren().addAll(tabPane1);
		setCenter(stackPane);

		FxUtil.setPaddingDefault(this);
	}

	/**
	 * メニューバーを設定する
	 * @param menuBar メニューバー
	 */
	public void setMenu(MenuBar menuBar) throws Exception {
		
		// XsysDesktopPane.createUserMenu calls this. Each instance adds its own menus to the
		// shared bar in list order.
		for(int i=0; i<instanceList.size(); i++) {
			XysMenuIF menuIF = instanceList.get(i);
			menuIF.setMenu(menuBar);
		}	
	}

	/**
	 * 開始処理
	 * @throws Exception 例外
	 */
	public void start() throws Exception {
		
		for(int i=0; i<instanceList.size(); i++) {
			
			XysMenuIF menuIF = instanceList.get(i);
			menuIF.start();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
	}
}
