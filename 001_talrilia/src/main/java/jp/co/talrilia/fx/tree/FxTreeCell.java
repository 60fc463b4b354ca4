/*
 * Tree cell that shows an item's text and its TreeItem graphic. For an FxTreeItem it asks the
 * item's helper to attach a context menu, passing the helper's own menu handler. Failures from the
 * helper are reported through FxEventUtil.
 */
package jp.co.talrilia.fx.tree;

import javafx.scene.control.TreeCell;

import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * FxTreeView のセル。値の文字と項目のアイコンを表示し、項目が FxTreeItem ならそのヘルパーにコンテキストメニューを付けさせる。
 */
@SuppressWarnings("rawtypes")
public class FxTreeCell extends TreeCell {

	@SuppressWarnings("unchecked")
	@Override
	protected void updateItem(Object item, boolean empty) {
		super.updateItem(item, empty);
		// 前に表示した項目のメニューを残さない
		setContextMenu(null);
		if (empty) {
			setText(null);
			setGraphic(null);
			return;
		}
		setText(item == null ? "" : item.toString());
		setGraphic(getTreeItem() == null ? null : getTreeItem().getGraphic());
		if (getTreeItem() instanceof FxTreeItem) {
			FxTreeItem treeItem = (FxTreeItem) getTreeItem();
			FxTreeItemHelperImpl helper = treeItem.getTreeItemHelper();
			// An item whose helper is null gets no menu.
			if (helper != null) {
				try {
					helper.setContextMenu(treeItem, this, helper.contextMenuEventHandler);
				} catch (Exception ex) {
					FxEventUtil.handleException(ex, this);
				}
			}
		}
	}
}
