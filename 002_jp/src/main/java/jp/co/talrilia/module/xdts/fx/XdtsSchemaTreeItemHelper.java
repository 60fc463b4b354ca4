/*
 * Supplies the schema folder node of a profile tree and its right-click menu. setup registers a
 * table helper and a view helper as children before the parent setup runs. setProfile then hands
 * the same profile, SQL context, word manager and tree view to each child, so the whole subtree
 * works on one data source. The context menu, with a schema-compare item and a refresh item, is
 * built once per helper and reused. Each call points both items at the current cell, and
 * contextMenuHandle tells them apart by event source, either reloading or opening a compare pane
 * preset with this profile.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.tree.FxTreeCell;
import jp.co.talrilia.fx.tree.FxTreeFolder;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.tree.FxTreeItemHelperImpl;
import jp.co.talrilia.fx.tree.FxTreeView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.sql.context.SqlContext;

/**
 *<pre>
 * スキーマTreeItemHelperクラス
 *</pre>
 */
class XdtsSchemaTreeItemHelper extends XdtsProfileTreeItemHelper {

	/** コンテキストメニュー **/
	ContextMenu contextMenu;
	/** 更新 **/
	MenuItem refreshMenuItem;
	/** スキーマ比較 **/
	MenuItem compareMenuItem;

////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *<pre>
	 * 子FxTreeItemHelperをセットアップする
	 * 追加する場合は、親のsetupを[super.setup]を呼び出す前に実行すること
	 *</pre>
	 */
	@Override
	public void setup(FxTreeView treeView) throws Exception {

		// Children must be in the list before super.setup runs; the table helper is added first,
		// then the view helper, and the list keeps that order.
		childTreeItemHelperList.add(new XdtsTableTreeItemHelper());
		childTreeItemHelperList.add(new XdtsViewTreeItemHelper());

		super.setup(treeView);
	}

	@Override
	public FxTreeItem creaeSubTreeItem() throws Exception {

		// 自身のFxTreeItem作成
		FxTreeItem treeItem = creaeTreeItem();
		// The folder label is the shared SQL word for schema, and the node starts expanded so its
		// tables and views show at once.
		treeItem.setValue(new FxTreeFolder(SqlWords.getInstance().schema));
		treeItem.setGraphic(FxImageHelper.createImageView_icon("tables_64x64.png"));
		treeItem.setExpanded(true);
		return treeItem;
	}

	@Override
	public void setProfile(XdtsProfile profile, SqlContext sqlContext, DtsWordManager wordManager
			, XdtsProfileTreeView profileTreeView) throws Exception {
		super.setProfile(profile, sqlContext, wordManager, profileTreeView);

		for (FxTreeItemHelperImpl treeImpl : childTreeItemHelperList) {
			// The cast relies on every child being an XdtsProfileTreeItemHelper; setup adds only
			// two helpers of that kind.
			XdtsProfileTreeItemHelper tmp = (XdtsProfileTreeItemHelper)treeImpl;
			tmp.setProfile(profile, sqlContext, wordManager, profileTreeView);
		}

	}

	@Override
	public void setContextMenu(FxTreeItem treeItem, FxTreeCell treeCell, EventHandler contextMeneEventHandler)
			throws Exception {

		// The menu is built on the first call only, so the handler passed on that first call stays
		// on both items for the life of this helper.
		if (contextMenu == null) {
			contextMenu = new ContextMenu();

			refreshMenuItem = new MenuItem(BcWords.getInstance().refresh
					, FxImageHelper.createImageView_icon("refresh_64x64.png"));
			refreshMenuItem.setOnAction(contextMeneEventHandler);

			compareMenuItem = new MenuItem(XdtsWords.getInstance().compareSchemas.toPlain()
					, FxImageHelper.createImageView_icon("compare_61x64.png"));
			compareMenuItem.setOnAction(contextMeneEventHandler);
		}

		// User data is reset on every call so that both items refer to the cell most recently set
		// up, even when that cell is not this helper's own node.
		refreshMenuItem.setUserData(treeCell);
		compareMenuItem.setUserData(treeCell);
		// The menu is attached only to the cell showing this helper's own schema node; clearing
		// first keeps repeated calls from stacking duplicate items.
		if (treeItem == this.getSubTreeItem()) {
			contextMenu.getItems().clear();
			contextMenu.getItems().add(compareMenuItem);
			contextMenu.getItems().add(new SeparatorMenuItem());
			contextMenu.getItems().add(refreshMenuItem);
			treeCell.setContextMenu(contextMenu);
		}
	}

	@Override
	public void contextMenuHandle(Event ev, FxTreeItem treeItem) throws Exception {
		// Sources are compared by identity with the items built in setContextMenu; events from any
		// other source do nothing here.
		if (ev.getSource() == refreshMenuItem) {
			// 再読み込み
			refresh();
		} else if (ev.getSource() == compareMenuItem) {

			// スキーマ比較
			XdtsSchemaComparePane schemaComparePane = new XdtsSchemaComparePane();
			// Only the first profile is preset; the second side of the comparison is left to the
			// compare pane.
			schemaComparePane.setProfile1(profile);
			schemaComparePane.show();
		}
	}
}
