/*
 * Builds one subtree of an FxTreeView. setup stores the view, creates this helper's own item, then
 * sets up each child helper in turn and appends the child's item under it in list order. Child
 * helpers must therefore be added before setup. Each item points back at its helper, so FxTreeCell
 * can call setContextMenu for it. Menu items that carry the cell in userData route a selection
 * through contextMenuEventHandler to contextMenuHandle.
 */
package jp.co.talrilia.fx.tree;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * ツリーの一部（自分の項目 subTreeItem とその下）を作るヘルパー。<br>
 * setup で自分の項目を作り、子ヘルパー（childTreeItemHelperList）の項目をその下に並べる。
 * 自分が作った項目のセルにはコンテキストメニューを付けられ、選んだメニューは contextMenuHandle に届く。
 */
@SuppressWarnings("unchecked")
public class FxTreeItemHelperImpl {

	/** 子ヘルパー（setup の前に加える） */
	protected List<FxTreeItemHelperImpl> childTreeItemHelperList = new ArrayList<>();

	/** ツリー */
	protected FxTreeView treeView;

	/** 自分の項目 */
	private FxTreeItem subTreeItem;

	/**
	 * コンテキストメニューの項目に付けるハンドラ。メニュー項目の userData のセルから項目を求めて contextMenuHandle を呼ぶ。
	 */
	public final EventHandler<Event> contextMenuEventHandler = ev -> {
		try {
			FxTreeItem treeItem = null;
			// Without a MenuItem source or a cell in userData, contextMenuHandle still runs, but
			// with a null item.
			if (ev.getSource() instanceof MenuItem && ((MenuItem) ev.getSource()).getUserData() instanceof FxTreeCell) {
				FxTreeCell treeCell = (FxTreeCell) ((MenuItem) ev.getSource()).getUserData();
				treeItem = (FxTreeItem) treeCell.getTreeItem();
			}
			contextMenuHandle(ev, treeItem);
		} catch (Exception ex) {
			// If setup has not run, treeView is null, and the error dialog then has no owner.
			FxEventUtil.handleException(ex, treeView);
		}
	};

	/**
	 * 自分の項目を作り、子ヘルパーを setup してその項目を下に並べる。
	 */
	public void setup(FxTreeView treeView) throws Exception {
		this.treeView = treeView;
		// The own item is created before the children so that their items can be attached to it.
		subTreeItem = creaeSubTreeItem();
		for (FxTreeItemHelperImpl child : childTreeItemHelperList) {
			// Each child must be set up before its item is read; read earlier, getSubTreeItem
			// would return null.
			child.setup(treeView);
			subTreeItem.getChildren().add(child.getSubTreeItem());
		}
	}

	/**
	 * このヘルパーの項目を作る。
	 */
	public FxTreeItem creaeTreeItem() throws Exception {
		// Passing this helper into the item lets cells find their way back to it.
		return new FxTreeItem(this);
	}

	/**
	 * 自分の項目を作る。サブクラスで値やアイコンを設定する。
	 */
	public FxTreeItem creaeSubTreeItem() throws Exception {
		return creaeTreeItem();
	}

	/**
	 * setup で作った自分の項目。
	 */
	public FxTreeItem getSubTreeItem() {
		return subTreeItem;
	}

	/**
	 * このヘルパーが作った項目のセルが表示されるときに呼ばれる。メニューを付けるならメニュー項目の userData にセルを入れ、
	 * ハンドラに contextMeneEventHandler を設定する。標準では何もしない。
	 */
	public void setContextMenu(FxTreeItem treeItem, FxTreeCell treeCell, EventHandler contextMeneEventHandler) throws Exception {
	}

	/**
	 * コンテキストメニューが選ばれたときに呼ばれる。標準では何もしない。
	 */
	public void contextMenuHandle(Event ev, FxTreeItem treeItem) throws Exception {
	}
}
