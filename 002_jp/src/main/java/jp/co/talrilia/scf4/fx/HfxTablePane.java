/*
 * Border pane whose centre normally shows a table view. setMainContent can swap in another node,
 * while getTableView keeps returning the table view last set.
 */
package jp.co.talrilia.scf4.fx;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import jp.co.talrilia.fx.layout.FxBorderPane;

/**
 * テーブルビューを中央に表示するビューの基底。<br>
 * 中央には通常テーブルビューを置くが、読込中の表示や例外の表示に setMainContent で置き換えられる。
 */
public class HfxTablePane extends FxBorderPane {

	/** テーブルビュー */
	private TableView tableView;

	/**
	 * テーブルビューを設定し、中央に表示する。
	 */
	public void setTableView(TableView tableView) {
		this.tableView = tableView;
		setMainContent(tableView);
	}

	public TableView getTableView() {
		return tableView;
	}

	/**
	 * 中央の表示を置き換える。
	 */
	public void setMainContent(Node node) {
		setCenter(node);
	}
}
