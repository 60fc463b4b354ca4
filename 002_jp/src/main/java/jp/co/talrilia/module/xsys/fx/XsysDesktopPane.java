/*
 * Singleton main desktop window whose content is an XsysMenuPane and whose menu bar is filled by
 * that pane. Window bounds are fixed at (wx, wy) with size ww x wh, 540x720 by default. When the
 * application name equals the MovieFiler app type, the size is 290x340 instead.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.scene.control.MenuBar;
import javafx.stage.Window;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants;

public class XsysDesktopPane extends XsysAbstractDesktopPane {

	/**
	 * シングルトンオブジェクト
	 */
	private static XsysDesktopPane instance = new XsysDesktopPane();
	
	/**
	 * メニューパネル
	 */
	XsysMenuPane menuPane1;

	/**
	 * シングルトンオブジェクトを取得する
	 * @return 取得したシングルトンオブジェクト
	 */
	public static XsysDesktopPane getInstance() throws Exception {
		return instance;
	}

	/**
	 * コンストラクタ（非公開）
	 */
	private XsysDesktopPane() {
	}

	
	int ww = 540;
	int wh = 720;
	
	public static int wx = 60;
	int wy = 20;
	
	@Override
	protected void init() throws Exception {
		
		// The menu pane must exist before super.init and before createUserMenu forwards the menu
		// bar to it.
		menuPane1 = new XsysMenuPane();
		setContentNode(menuPane1);
		
		AfbApplication application = AfbApplication.getInstance();
		// The size change must happen before super.init so the later window placement uses it.
		if (XsysConstants.AppType.MovieFiler.appType.equals(application.getApplicationContext().appName)) {
			ww = 290;
			wh = 340;
		}
		
		super.init();
	}
	
	@Override
	protected void setWindowLocation(Window window) throws Exception {

		// With the defaults this gives x=60, y=20, width 540 and height 720.
		FxUtil.setWindowLocation(stage, wx, wy, ww, wh);
	}

	@Override
	protected void createUserMenu(MenuBar menuBar) throws Exception {
		menuPane1.setMenu(menuBar);
	}

	public static void show2() throws Exception {
		
		getInstance().show();
	}
}
