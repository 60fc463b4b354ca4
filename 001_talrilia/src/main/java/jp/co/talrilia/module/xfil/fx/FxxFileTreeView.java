/*
 * File tree view with multiple selection that hands root set-up, expand and collapse events, and
 * teardown to an FxxRootTreeHelper.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;

import jp.co.talrilia.fx.tree.FxTreeView;

public class FxxFileTreeView extends FxTreeView {

	protected XfilFileTreeContext fileTreeContext;

	private FxxRootTreeHelper rootTreeHelper = new FxxRootTreeHelper();

	public FxxFileTreeView(XfilFileTreeContext fileTreeContext) throws Exception {

		this.fileTreeContext = fileTreeContext;

		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		rootTreeHelper.setup(this);

		setEditable(false);
		setShowRoot(true);
		// getRoot() is used after rootTreeHelper.setup(this), so the root must exist by this
		// point.
		getRoot().setExpanded(true);
	}

	@Override
	protected void treeItemExpanded(TreeItem.TreeModificationEvent ev) throws Exception {
		// The base handling runs before the helper's.
		super.treeItemExpanded(ev);

		rootTreeHelper.treeItemExpanded(ev);
	}

	@Override
	protected void treeItemCollapsed(TreeItem.TreeModificationEvent ev) throws Exception {
		super.treeItemCollapsed(ev);

		rootTreeHelper.treeItemCollapsed(ev);
	}

	protected void destruct() throws Exception {

		rootTreeHelper.destruct();
	}

}
