/*
 * Tree view that labels XfilUriWrap items with their entity name and reports each new selection to
 * the event handlers of the XfilFileTreeContext passed in.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.scene.control.TreeItem;

import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.fx.tree.FxTreeCell;
import jp.co.talrilia.fx.util.FxEventUtil;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;

/**
 * ファイラのファイルツリー: フォルダを名前で見せ、選んだ項目をファイルツリーの文脈のハンドラ (エクスプローラ) に知らせる。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class XfilFileTreeView extends FxxFileTreeView {

	public XfilFileTreeView(XfilFileTreeContext fileTreeContext) throws Exception {
		super(fileTreeContext);
		setCellFactory(treeView -> new FxTreeCell() {
			@Override
			protected void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				// Empty cells and values other than XfilUriWrap keep the text that
				// super.updateItem set.
				if (!empty && item instanceof XfilUriWrap) {
					setText(((XfilUriWrap) item).uriEntity.name);
				}
			}
		});
		getSelectionModel().selectedItemProperty().addListener((prop, oldItem, newItem) -> {
			// A null new item, as when the selection is cleared, fires no event.
			if (newItem == null) {
				return;
			}
			try {
				fileTreeContext.getEventHandlerList().fireEvent(new BcEvent((TreeItem) newItem));
			} catch (Exception ex) {
				FxEventUtil.handleException(ex, this);
			}
		});
	}
}
