/*
 * Fills the saved-SQL branch of a data source tree and handles its context menus. refresh clears
 * the branch, reads the data source's saved SQL entries from XdtsCustomSqlStub, and files each one
 * under folders for its group path through XdtsObjectTreeUtil.setPath1. setContextMenu builds two
 * shared menus once, one for SQL items and one for folders, and picks between them by the type of
 * the item's value. contextMenuHandle then acts on the clicked item: it opens, runs, deletes or
 * copies an SQL entry, or starts a new one in the clicked folder's group.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.Arrays;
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
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsCustomSqlStub;

/**
 * 保存したSQLのフォルダと、グループのパスごとのフォルダ (XdtsObjectTreeUtil.setPath1) の下のSQL。
 * SQLのメニュー: 開く、実行、削除、別のデータソースへコピー。フォルダのメニュー: 追加 (そのグループに)、更新。
 */
class XdtsCustomSqlTreeItemHelper extends XdtsProfileTreeItemHelper {

	/**
	 * All menus and items are created on the first setContextMenu call and reused for every cell
	 * after that.
	 */
	ContextMenu folderContextMenu;
	ContextMenu itemContextMenu;
	MenuItem addMenuItem;
	MenuItem refreshMenuItem;
	MenuItem openMenuItem;
	MenuItem executeMenuItem;
	MenuItem deleteMenuItem;
	MenuItem copyMenuItem;

	@Override
	public FxTreeItem creaeSubTreeItem() throws Exception {
		// The branch root holds an FxTreeFolder, so setContextMenu gives it the folder menu.
		FxTreeItem treeItem = creaeTreeItem();
		treeItem.setValue(new FxTreeFolder(XdtsWords.getInstance().customSql));
		treeItem.setGraphic(FxImageHelper.createImageView_icon("console_64x64.png"));
		treeItem.setExpanded(true);
		return treeItem;
	}

	/** 保存したSQLを読み直す */
	@Override
	public void refresh() throws Exception {
		// Clearing first stops repeated refreshes from duplicating entries.
		getSubTreeItem().getChildren().clear();
		List<XdtsCustomSql> list = XdtsCustomSqlStub.getInstance().getCustomSqlList((int) getDataSourceId());
		for (XdtsCustomSql customSql : list) {
			FxTreeItem treeItem = creaeTreeItem();
			treeItem.setValue(customSql);
			treeItem.setGraphic(FxImageHelper.createImageView_icon("console_64x64.png"));
			// Files the item under the folders for its group rather than directly under the branch
			// root.
			XdtsObjectTreeUtil.setPath1(treeItem, getSubTreeItem(), customSql.group, this, XdtsObjectTreeUtil.comparator1);
		}
	}

	@Override
	public void setContextMenu(FxTreeItem treeItem, FxTreeCell treeCell, EventHandler contextMeneEventHandler) throws Exception {
		// All six items are created together, so a non-null folderContextMenu means every item
		// exists. They keep the event handler passed on that first call.
		if (folderContextMenu == null) {
			addMenuItem = createMenuItem(BcWords.getInstance().add, "add_64x64.png", contextMeneEventHandler);
			refreshMenuItem = createMenuItem(BcWords.getInstance().refresh, "refresh_64x64.png", contextMeneEventHandler);
			folderContextMenu = new ContextMenu(addMenuItem, refreshMenuItem);

			openMenuItem = createMenuItem(BcWords.getInstance().open, null, contextMeneEventHandler);
			executeMenuItem = createMenuItem(BcWords.getInstance().execute, "table_view_64x64.png", contextMeneEventHandler);
			deleteMenuItem = createMenuItem(BcWords.getInstance().delete, "cancel_64x64.png", contextMeneEventHandler);
			copyMenuItem = createMenuItem(XdtsWords.getInstance().copyToAnotherDataSource, "db_copy_64x64.png", contextMeneEventHandler);
			itemContextMenu = new ContextMenu(openMenuItem, executeMenuItem, deleteMenuItem, copyMenuItem);
		}
		// The items are shared across cells, so their user data is pointed at the current cell on
		// every call.
		for (MenuItem menuItem : new MenuItem[] { addMenuItem, refreshMenuItem, openMenuItem, executeMenuItem, deleteMenuItem, copyMenuItem }) {
			menuItem.setUserData(treeCell);
		}
		// Any value that is not an XdtsCustomSql, such as the root or a group folder, gets the
		// folder menu with add and refresh.
		treeCell.setContextMenu(treeItem.getValue() instanceof XdtsCustomSql ? itemContextMenu : folderContextMenu);
	}

	static MenuItem createMenuItem(String text, String iconName, EventHandler contextMeneEventHandler) {
		// A null icon name gives a text-only item, as used for open.
		MenuItem menuItem = iconName == null ? new MenuItem(text) : new MenuItem(text, FxImageHelper.createImageView_icon(iconName));
		menuItem.setOnAction(contextMeneEventHandler);
		return menuItem;
	}

	@Override
	public void contextMenuHandle(Event ev, FxTreeItem treeItem) throws Exception {
		if (ev.getSource() == refreshMenuItem) {
			refresh();
		} else if (ev.getSource() == addMenuItem) {
			XdtsCustomSql customSql = new XdtsCustomSql();
			customSql.profileId = (int) getDataSourceId();
			// getGroupPath supplies the clicked folder's group, so the new SQL starts in that
			// folder.
			customSql.group = XdtsObjectTreeUtil.getGroupPath(treeItem);
			XdtsFxHelper.getInstance().customSqlPane(customSql, FxUtil.getWindow(profileTreeView));
		} else if (ev.getSource() == openMenuItem) {
			XdtsFxHelper.getInstance().customSqlPane((XdtsCustomSql) treeItem.getValue(), FxUtil.getWindow(profileTreeView));
		} else if (ev.getSource() == executeMenuItem) {
			XdtsCustomSql customSql = (XdtsCustomSql) treeItem.getValue();
			// Runs the stored SQL of the clicked item in this data source's window.
			profileTreeView.profilePane.openDataView(customSql.name, customSql.sql);
		} else if (ev.getSource() == deleteMenuItem) {
			XdtsCustomSql customSql = (XdtsCustomSql) treeItem.getValue();
			int answer = FxOptionPane.showConfirmDialog(profileTreeView, String.format(BcWords.getInstance().Do_you_want_to_delete_the_$, customSql.name),
					BcWords.getInstance().confirmation, 3);
			// Only an answer of 0 deletes the entry by its data id and reloads the branch; any
			// other answer leaves the list unchanged.
			if (answer == 0) {
				XdtsCustomSqlStub.getInstance().deleteEntity(Arrays.asList(customSql.getDataId()));
				refresh();
			}
		} else if (ev.getSource() == copyMenuItem) {
			XdtsCustomSql customSql = (XdtsCustomSql) treeItem.getValue();
			XdtsProfile profile2 = profileTreeView.profilePane.chooseOtherProfile();
			// A null choice skips the copy.
			if (profile2 != null) {
				// The copy keeps the source group. The target data source's tree is refreshed, not
				// this one.
				XdtsCustomSqlStub.getInstance().copyCustomSql(profile2.getDataId(), Arrays.asList(customSql.getDataId()), customSql.group);
				XdtsProfilePane.refreshCustomSql(profile2.getDataId());
			}
		}
	}
}
