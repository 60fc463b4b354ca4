/*
 * Tree view that uses FxTreeCell for every cell and reports branch expansion and collapse through
 * two overridable hooks. Two handlers are registered on whichever item is currently the root and
 * are moved when the root changes. Exceptions from the hooks go to FxEventUtil.handleException.
 */
package jp.co.talrilia.fx.tree;

import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * FxTreeItem を表示するツリー。セルは FxTreeCell。項目の展開・折り畳みは treeItemExpanded / treeItemCollapsed で受け取れる。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FxTreeView extends TreeView {

	/** ルートに付ける展開のハンドラ（子孫の展開も届く） */
	private final EventHandler<TreeItem.TreeModificationEvent> expandedHandler = ev -> {
		try {
			treeItemExpanded(ev);
		} catch (Exception ex) {
			FxEventUtil.handleException(ex, this);
		}
	};

	/** ルートに付ける折り畳みのハンドラ */
	private final EventHandler<TreeItem.TreeModificationEvent> collapsedHandler = ev -> {
		try {
			treeItemCollapsed(ev);
		} catch (Exception ex) {
			FxEventUtil.handleException(ex, this);
		}
	};

	public FxTreeView() {
		setCellFactory(treeView -> new FxTreeCell());
		rootProperty().addListener((prop, oldRoot, newRoot) -> {
			// The handlers are fields so the same instances can be removed from the old root;
			// without this, a replaced root would keep calling this view's hooks.
			if (oldRoot != null) {
				((TreeItem) oldRoot).removeEventHandler(TreeItem.branchExpandedEvent(), expandedHandler);
				((TreeItem) oldRoot).removeEventHandler(TreeItem.branchCollapsedEvent(), collapsedHandler);
			}
			if (newRoot != null) {
				((TreeItem) newRoot).addEventHandler(TreeItem.branchExpandedEvent(), expandedHandler);
				((TreeItem) newRoot).addEventHandler(TreeItem.branchCollapsedEvent(), collapsedHandler);
			}
		});
	}

	/**
	 * 項目が展開されたときに呼ばれる。標準では何もしない。
	 */
	protected void treeItemExpanded(TreeItem.TreeModificationEvent ev) throws Exception {
	}

	/**
	 * 項目が折り畳まれたときに呼ばれる。標準では何もしない。
	 */
	protected void treeItemCollapsed(TreeItem.TreeModificationEvent ev) throws Exception {
	}
}
