/*
 * Supplies the "DB Tool" module: a pane showing a data source list in select mode, plus menu bar
 * and window menu entries that open further windows. Callers install the items through setMenu and
 * setWindowMenu and load the embedded list through start. Each installed item gets
 * actionEventHandler, and actionPerformed routes a click by comparing ev.getSource() with the item
 * fields. The data source detail list and the web server pane are built on first use and then
 * reused, and profileUpdated and profileListClosed keep the cached detail list in step with
 * profile changes.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;

import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xjps.fx.XjpsJavaParserPane;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xsys.fx.XsysWebServerPane;
import jp.co.talrilia.module.xsys.fx.XysMenuIF;
import jp.co.talrilia.script.SrpWords;
import jp.co.talrilia.sql.SqlWords;

public class XdtsMenuPane extends FxBorderPane implements XysMenuIF{

	
	Menu profileMenu  =new Menu(SqlWords.getInstance().dataSource);
	MenuItem profileListMenuItem =new MenuItem(XdtsWords.getInstance().dataSourceDetailList);
	
	MenuItem httpServerMenuItem = new MenuItem(XsysWords.getInstance().WEB_Server);
	
	Menu scriptMenu  =new Menu(SrpWords.getInstance().script);
	MenuItem scriptMenuItem =new MenuItem(XdtsWords.getInstance().scriptExecutionPane);
	
	FxBorderPane borderPane= new FxBorderPane();
	
	FxFlowPane controlPane = new FxFlowPane(22);
	FxButton importButton = new FxButton();
	FxButton test2Button = new FxButton("Javaソース解析");
	
	/**
	 * datasourceList1 is the embedded list built during construction; datasourceList2 is the
	 * separate detail window, null until first requested and null again after profileListClosed.
	 */
	XdtsDatasourceListPane datasourceList1;
	XdtsDatasourceListPane datasourceList2;

	XsysWebServerPane webServerPane;
	
	@Override
	protected void initComponant() throws Exception {
		// Built before setCenter so the pane holds its list once construction finishes; it is not
		// loaded here, start does that.
		datasourceList1 =new XdtsDatasourceListPane(XdtsDatasourceListPane.Mode.select,this);
		datasourceList1.setPadding(new Insets(0d));
		borderPane.setCenter(datasourceList1);
		
		setCenter(borderPane);
		
		FxUtil.defaultInitialize(this);
	}



	public XdtsMenuPane() throws Exception {
		initComponant();
	}


	@Override
	public String getTitle() throws Exception {
		return "DB Tool";
	}


	@Override
	public void setWindowMenu(Menu menu) throws Exception {
		
		{//HTTP Server
			httpServerMenuItem.setGraphic(FxImageHelper.createImageView_icon("web_64x64.png"));
			httpServerMenuItem.setOnAction(actionEventHandler);
			menu.getItems().add(httpServerMenuItem);
		}
		
		
	}


	@Override
	public void setMenu(MenuBar menuBar) throws Exception {
		{//データソース
			profileMenu.setGraphic(FxImageHelper.createImageView_icon("db_64x64.png"));
			menuBar.getMenus().add(profileMenu);
			
			{//データソース詳細一覧
				profileListMenuItem.setGraphic(FxImageHelper.createImageView_icon("table_64x64.png"));
				profileListMenuItem.setOnAction(actionEventHandler);
				profileMenu.getItems().add(profileListMenuItem);
				
			}
		}
		
		{//スクリプト
			scriptMenu.setGraphic(FxImageHelper.createImageView_icon("code_javascript_64x64.png"));
			menuBar.getMenus().add(scriptMenu);
			
			{
				scriptMenuItem.setGraphic(FxImageHelper.createImageView_icon("code_javascript_64x64.png"));
				scriptMenuItem.setOnAction(actionEventHandler);
				scriptMenu.getItems().add(scriptMenuItem);
			}
		}
	}


	@Override
	public ImageView getImageView() throws Exception {
		return FxImageHelper.createImageView_icon("db_64x64.png");
	}


	@Override
	public void start() throws Exception {
		// Loads only the embedded list; the detail list loads itself when it is first opened from
		// the menu.
		datasourceList1.doLoad();
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		// Items are matched by reference, so the MenuItem instances held in the fields must be the
		// same ones that setMenu and setWindowMenu add.
		if(ev.getSource() == profileListMenuItem){
			// The detail list is created and loaded once; later clicks just show the existing
			// window, unless profileListClosed has reset the field.
			if(datasourceList2 == null){
				datasourceList2 =new XdtsDatasourceListPane(XdtsDatasourceListPane.Mode.defaullt,this);
				datasourceList2.doLoad();
			}
			datasourceList2.show();
		}else if(ev.getSource() == httpServerMenuItem){
			// The first click builds the web server pane and opens it with the WEB_Server title;
			// later clicks re-show its stage and raise it rather than building a second one.
			if(webServerPane == null){
				webServerPane =new XsysWebServerPane();
				webServerPane.show(null, XsysWords.getInstance().WEB_Server);
			}else{
				webServerPane.getStage().show();
				webServerPane.getStage().toFront();
			}
		}else if(ev.getSource() == scriptMenuItem){
			
			// No reference is kept, so each click opens a fresh, independent script pane.
			XdtsScrpScriptPane scriptPane =new XdtsScrpScriptPane();
			scriptPane.show();

		}else if(ev.getSource() == importButton){
			XdtsDataImportWizard dataImportWizard = new XdtsDataImportWizard();
			dataImportWizard.show(null, null);
		}else if(ev.getSource() == test2Button){
			XjpsJavaParserPane jpsParsePane = new XjpsJavaParserPane();
			jpsParsePane.show();
		}
	}

	/**
	 * Both lists are reloaded so they reflect a changed profile; the detail list is reloaded only
	 * while it is held.
	 */
	public void profileUpdated() throws Exception{
		datasourceList1.doLoad();
		if(datasourceList2 != null){
			datasourceList2.doLoad();
		}
	}
	
	/**
	 * Dropping the reference makes the next detail-list click build and load a new instance
	 * instead of re-showing the old one.
	 */
	public void profileListClosed() throws Exception{
		datasourceList2 = null;
	}
	
	
}
