/*
 * Load task that mirrors the loader's callbacks into a JavaFX TableView. Receiving columns clears
 * the items and replaces the columns, and each row batch appends items. The column and row
 * callbacks first run the base class work on the calling thread, then queue the view change with
 * FxPlatform.runLater. fireLoaded runs the base notification itself inside runLater, queued after
 * the row changes.
 */
package jp.co.talrilia.scf4.fx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.TableView;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.table.FxTableColumn;
import jp.co.talrilia.scf3.client.ScfTableLoadTask;

/**
 * 読み込んだ一覧を FX のテーブルビューに表示する読込タスク。<br>
 * 列を受け取ると列を作り直し、行を受け取るたびに行を加える(どちらも FX スレッドで)。
 * loaded は最後の行を加えた後に FX スレッドで知らせる。
 */
public class HfxTableLoadTask extends ScfTableLoadTask {

	/** 表示先のテーブルビュー */
	private volatile TableView tableView;

	public void setTableView(TableView tableView) {
		this.tableView = tableView;
	}

	/**
	 * BcTableColumn を FxTableColumn に変換する。列の値の位置は並び順。
	 */
	public List<FxTableColumn> covertTableColumn(Collection<? extends BcTableColumn> bcTableColumnCollection) throws Exception {
		List<FxTableColumn> tableColumnList = new ArrayList<FxTableColumn>();
		for (BcTableColumn bcTableColumn : bcTableColumnCollection) {
			// The value position is the running list size, so the n-th column reads index n of
			// each row.
			tableColumnList.add(new FxTableColumn(bcTableColumn, tableColumnList.size()));
		}
		return tableColumnList;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void fireTableColumnReceived(List<BcTableColumn> tableColumnList, int rowCount, BcTableContext tableContext) throws Exception {
		// 受け手(読み取り専用の設定など)を先に呼んでから列を作る
		super.fireTableColumnReceived(tableColumnList, rowCount, tableContext);
		// The view and converted columns are captured before queuing, so a view set later does not
		// change work already queued.
		final TableView view = tableView;
		final List<FxTableColumn> columnList = covertTableColumn(tableColumnList);
		FxPlatform.runLater(() -> {
			// Items are cleared before the columns change, so old rows never appear under the new
			// columns.
			view.getItems().clear();
			view.getColumns().setAll(columnList);
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void fireRowListReceived(final List<List> rowList) throws Exception {
		super.fireRowListReceived(rowList);
		final TableView view = tableView;
		FxPlatform.runLater(() -> view.getItems().addAll(rowList));
	}

	@Override
	protected void fireLoaded() throws Exception {
		FxPlatform.runLater(() -> {
			try {
				// A Runnable cannot throw checked exceptions, so listener failures are logged here
				// instead.
				super.fireLoaded();
			} catch (Exception ex) {
				BcLogUtil.error(ex);
			}
		});
	}
}
