/*
 * Fills the extraction-condition branch of a data source tree and handles its menus, in the same
 * way as the saved-SQL helper. refresh reloads the conditions from XdtsExtractionConditionStub and
 * files each one under the folders for its group through setPath1. setContextMenu builds a folder
 * menu and a condition menu once and picks one by the type of the item's value. Open hands the
 * condition to XdtsFxHelper together with sqlContext. Delete asks for confirmation first, and copy
 * sends the condition to another data source the user picks, keeping its group.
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
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.stub.XdtsExtractionConditionStub;

/**
 * 抽出条件のフォルダと、グループのパスごとのフォルダ (XdtsObjectTreeUtil.setPath1) の下の抽出条件。
 * 抽出条件のメニュー: 開く (編集と実行)、削除、別のデータソースへコピー。フォルダのメニュー: 更新。
 */
class XdtsExtractionConditionTreeItemHelper extends XdtsProfileTreeItemHelper {

	/**
	 * All menus and items are created on the first setContextMenu call and reused for every cell
	 * after that.
	 */
	ContextMenu folderContextMenu;
	ContextMenu itemContextMenu;
	MenuItem refreshMenuItem;
	MenuItem openMenuItem;
	MenuItem deleteMenuItem;
	MenuItem copyMenuItem;

	@Override
	public FxTreeItem creaeSubTreeItem() throws Exception {
		FxTreeItem treeItem = creaeTreeItem();
		// The root holds an FxTreeFolder, so it gets the folder menu.
		treeItem.setValue(new FxTreeFolder(BcWords.getInstance().extractionCondition.toPlain()));
		treeItem.setGraphic(FxImageHelper.createImageView_icon("folder_closed_64x64.png"));
		treeItem.setExpanded(true);
		return treeItem;
	}

	/** 抽出条件を読み直す */
	@Override
	public void refresh() throws Exception {
		// Clearing first stops repeated refreshes from duplicating entries.
		getSubTreeItem().getChildren().clear();
		List<XdtsExtractionCondition> list = XdtsExtractionConditionStub.getInstance().getList((int) getDataSourceId());
		for (XdtsExtractionCondition extractionCondition : list) {
			FxTreeItem treeItem = creaeTreeItem();
			treeItem.setValue(extractionCondition);
			treeItem.setGraphic(FxImageHelper.createImageView_icon("table_view_64x64.png"));
			// Files the condition under the folders for its group rather than directly under the
			// branch root.
			XdtsObjectTreeUtil.setPath1(treeItem, getSubTreeItem(), extractionCondition.group, this, XdtsObjectTreeUtil.comparator1);
		}
	}

	@Override
	public void setContextMenu(FxTreeItem treeItem, FxTreeCell treeCell, EventHandler contextMeneEventHandler) throws Exception {
		// The folder menu has refresh only; this branch offers no add item.
		if (folderContextMenu == null) {
			refreshMenuItem = XdtsCustomSqlTreeItemHelper.createMenuItem(BcWords.getInstance().refresh, "refresh_64x64.png", contextMeneEventHandler);
			folderContextMenu = new ContextMenu(refreshMenuItem);

			openMenuItem = XdtsCustomSqlTreeItemHelper.createMenuItem(BcWords.getInstance().open, null, contextMeneEventHandler);
			deleteMenuItem = XdtsCustomSqlTreeItemHelper.createMenuItem(BcWords.getInstance().delete, "cancel_64x64.png", contextMeneEventHandler);
			copyMenuItem = XdtsCustomSqlTreeItemHelper.createMenuItem(XdtsWords.getInstance().copyToAnotherDataSource, "db_copy_64x64.png", contextMeneEventHandler);
			itemContextMenu = new ContextMenu(openMenuItem, deleteMenuItem, copyMenuItem);
		}
		// The items are shared, so each call points their user data at the current cell.
		for (MenuItem menuItem : new MenuItem[] { refreshMenuItem, openMenuItem, deleteMenuItem, copyMenuItem }) {
			menuItem.setUserData(treeCell);
		}
		// Only XdtsExtractionCondition values get the condition menu; the root and group folders
		// get refresh.
		treeCell.setContextMenu(treeItem.getValue() instanceof XdtsExtractionCondition ? itemContextMenu : folderContextMenu);
	}

	@Override
	public void contextMenuHandle(Event ev, FxTreeItem treeItem) throws Exception {
		if (ev.getSource() == refreshMenuItem) {
			refresh();
		} else if (ev.getSource() == openMenuItem) {
			// Passes the inherited sqlContext together with the clicked condition.
			XdtsFxHelper.getInstance().extractionCondition(sqlContext, (XdtsExtractionCondition) treeItem.getValue());
		} else if (ev.getSource() == deleteMenuItem) {
			XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition) treeItem.getValue();
			int answer = FxOptionPane.showConfirmDialog(profileTreeView, String.format(BcWords.getInstance().Do_you_want_to_delete_the_$, extractionCondition.name),
					BcWords.getInstance().confirmation, 3);
			// Only an answer of 0 deletes the condition by its id and reloads the branch.
			if (answer == 0) {
				XdtsExtractionConditionStub.getInstance().deleteEntity(Arrays.asList(extractionCondition.id));
				refresh();
			}
		} else if (ev.getSource() == copyMenuItem) {
			XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition) treeItem.getValue();
			XdtsProfile profile2 = profileTreeView.profilePane.chooseOtherProfile();
			// A null choice skips the copy.
			if (profile2 != null) {
				// The copy keeps the source group, and the target data source's branch is
				// refreshed afterwards.
				XdtsExtractionConditionStub.getInstance().copyExtractionCondition(profile2.getDataId(), Arrays.asList(extractionCondition.id),
						extractionCondition.group);
				XdtsProfilePane.refreshExtractionCondition(profile2.getDataId());
			}
		}
	}
}
