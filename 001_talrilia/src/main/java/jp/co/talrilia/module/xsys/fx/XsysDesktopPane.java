/*
 * Provides the single desktop window for the xsys module, with an XsysMenuPane as its content. The
 * window is 650x740 by default and shrinks to 290x360 when the application "type" property is
 * MovieFiler. Both menu hooks are handed to the menu pane, so the modules it hosts add their own
 * items.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.stage.Window;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants;

public class XsysDesktopPane extends XsysAbstractDesktopPane {

	/**
	 * Eager singleton; the constructor is private, and show2 is the static entry point that shows
	 * it.
	 */
	private static XsysDesktopPane instance = new XsysDesktopPane();
	
	public static XsysDesktopPane getInstance() throws Exception{

		return 	instance;
	}

	XsysMenuPane menuPane1;	
	private XsysDesktopPane() {
		
	}
	
    /**
     * Default size and position: 650x740 at (60, 20). wx is static, so it is shared by every use
     * of the class.
     */
    int ww = 650;
    int wh = 740;
    public  static int wx = 60;
    int wy =  20;
    
	@Override
	protected void init() throws Exception{
		
		// menuPane1 must exist before createWindowMenu and createUserMenu run, since both hand
		// their work to it.
		this.menuPane1 = new XsysMenuPane();
		this.setContentNode(this.menuPane1);		

		AfbApplication app = AfbApplication.getInstance();
		String appType = app.properties.getProperty("type");
		
				
		// MovieFiler
		if ( XsysConstants.AppType.MovieFiler.appType.equals(appType)){
			ww = 290;
			wh = 360;
		}
		
		super.init();
	}
	
	protected void setWindowLocation(Window stage) throws Exception{
						
		FxUtil.setWindowLocation(this.stage, this.wx, this.wy, ww, wh);
		
	};
	
	@Override
	protected Menu createWindowMenu() throws Exception{
		Menu menu =  super.createWindowMenu();
		this.menuPane1.setWindowMenu(menu);
		return menu;
	}
	@Override	
	protected void createUserMenu(MenuBar menuBar) throws Exception{
		this.menuPane1.setMenu(menuBar);
	}

	public static void  show2() throws Exception{
		XsysDesktopPane.getInstance().show();		
	}

}
