/*
 * Tree helper for one folder of schema objects. creaeSubTreeItem makes the folder node, and
 * refresh clears it and refills it with the objects XdtsSchemaStub returns for
 * getSchemaObjectType. Subclasses change only the type, folder name and icon through the three
 * hook methods. The context menus are built once and shared: the folder menu reloads, and the item
 * menu opens a data view tab in the owning XdtsProfilePane or builds an extraction condition and
 * opens it.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.tree.FxTreeCell;
import jp.co.talrilia.fx.tree.FxTreeFolder;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.stub.XdtsSchemaStub;

/**
 * スキーマの下のテーブルのフォルダとテーブル (論理名があれば "物理名 論理名" で表示)。
 * テーブルのメニュー: 行の表示、抽出条件の作成。フォルダのメニュー: 更新。
 */
class XdtsTableTreeItemHelper extends XdtsProfileTreeItemHelper {

	/**
	 * Built on the first setContextMenu call and shared by every cell of this helper.
	 */
	ContextMenu folderContextMenu;
	ContextMenu itemContextMenu;
	MenuItem refreshMenuItem;
	MenuItem displayMenuItem;
	MenuItem extractionConditionMenuItem;

	/** 種別 */
	protected XdtsConstants.SchemaObjectType getSchemaObjectType() {
		return XdtsConstants.SchemaObjectType.table;
	}

	/** フォルダの名前 */
	protected String getFolderName() {
		return BcWords.getInstance().table;
	}

	/** 項目のアイコン */
	protected String getIconName() {
		return "table_64x64.png";
	}

	@Override
	public FxTreeItem creaeSubTreeItem() throws Exception {
		FxTreeItem treeItem = creaeTreeItem();
		treeItem.setValue(new FxTreeFolder(getFolderName()));
		treeItem.setGraphic(FxImageHelper.createImageView_icon("folder_closed_64x64.png"));
		treeItem.setExpanded(true);
		return treeItem;
	}

	/** データソースから一覧を読み直す */
	@Override
	public void refresh() throws Exception {
		// Clearing first makes refresh a full reload, so objects gone from the database disappear
		// from the tree.
		getSubTreeItem().getChildren().clear();
		// The server returns the list sorted by name without regard to case, with displayName set
		// where a logical name exists.
		List<XdtsSchemaObject> list = XdtsSchemaStub.getInstance().getSchemaObjectList(getDataSourceId(), getSchemaObjectType());
		for (XdtsSchemaObject schemaObject : list) {
			FxTreeItem treeItem = creaeTreeItem();
			treeItem.setValue(schemaObject);
			treeItem.setGraphic(FxImageHelper.createImageView_icon(getIconName()));
			XdtsObjectTreeUtil.setPath1(treeItem, getSubTreeItem(), null, this, XdtsObjectTreeUtil.comparator1);
		}
	}

	@Override
	public void setContextMenu(FxTreeItem treeItem, FxTreeCell treeCell, EventHandler contextMeneEventHandler) throws Exception {
		// folderContextMenu marks whether all five menu fields exist, since they are created
		// together.
		if (folderContextMenu == null) {
			refreshMenuItem = new MenuItem(BcWords.getInstance().refresh, FxImageHelper.createImageView_icon("refresh_64x64.png"));
			refreshMenuItem.setOnAction(contextMeneEventHandler);
			folderContextMenu = new ContextMenu(refreshMenuItem);

			displayMenuItem = new MenuItem(BcWords.getInstance().display, FxImageHelper.createImageView_icon("table_view_64x64.png"));
			displayMenuItem.setOnAction(contextMeneEventHandler);
			extractionConditionMenuItem = new MenuItem(BcWords.getInstance().extractionCondition.toPlain());
			extractionConditionMenuItem.setOnAction(contextMeneEventHandler);
			itemContextMenu = new ContextMenu(displayMenuItem, extractionConditionMenuItem);
		}
		// The menus are shared, so each one's user data is pointed at the cell just opened on
		// every call.
		refreshMenuItem.setUserData(treeCell);
		displayMenuItem.setUserData(treeCell);
		extractionConditionMenuItem.setUserData(treeCell);
		// Nodes holding an XdtsSchemaObject get the item menu; the folder node gets the refresh
		// menu.
		treeCell.setContextMenu(treeItem.getValue() instanceof XdtsSchemaObject ? itemContextMenu : folderContextMenu);
	}

	@Override
	public void contextMenuHandle(Event ev, FxTreeItem treeItem) throws Exception {
		if (ev.getSource() == refreshMenuItem) {
			refresh();
		} else if (ev.getSource() == displayMenuItem) {
			XdtsSchemaObject schemaObject = (XdtsSchemaObject) treeItem.getValue();
			// The physical name name1, not the display name, is used as both the tab title and in
			// the query: table ORDERS opens tab "ORDERS" running SELECT * FROM ORDERS.
			profileTreeView.profilePane.openDataView(schemaObject.name1, "SELECT * FROM " + schemaObject.name1);
		} else if (ev.getSource() == extractionConditionMenuItem) {
			XdtsSchemaObject schemaObject = (XdtsSchemaObject) treeItem.getValue();
			XdtsExtractionCondition extractionCondition = XdtsObjectTreeUtil.createExtractionCondition(getDataSourceId(), schemaObject, profileTreeView);
			// A null condition means nothing is opened.
			if (extractionCondition != null) {
				XdtsFxHelper.getInstance().extractionCondition(sqlContext, extractionCondition);
			}
		}
	}
}
