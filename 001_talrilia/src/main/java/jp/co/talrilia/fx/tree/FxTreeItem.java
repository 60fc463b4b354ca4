/*
 * TreeItem that keeps the FxTreeItemHelperImpl it belongs to, so that FxTreeCell can ask that
 * helper for a context menu; the helper is fixed at construction.
 */
package jp.co.talrilia.fx.tree;

import javafx.scene.control.TreeItem;

/**
 * FxTreeView の項目。作ったヘルパー（FxTreeItemHelperImpl）を覚えていて、セルのコンテキストメニューはそのヘルパーが作る。
 */
@SuppressWarnings("rawtypes")
public class FxTreeItem extends TreeItem {

	/** この項目を作ったヘルパー */
	private final FxTreeItemHelperImpl treeItemHelper;

	public FxTreeItem(FxTreeItemHelperImpl treeItemHelper) {
		this.treeItemHelper = treeItemHelper;
	}

	public FxTreeItemHelperImpl getTreeItemHelper() {
		return treeItemHelper;
	}
}
