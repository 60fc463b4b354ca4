package jp.co.talrilia.fx.table;

import javafx.collections.ObservableList;
import javafx.scene.control.TablePosition;
import javafx.scene.input.MouseEvent;

/**
 * FxTableView の行の選択を受け取る。何もしない標準実装を持つ。
 */
public interface FxTableViewEvent {

	/**
	 * 選択行が変わったときに呼ばれる。
	 *
	 * @param tableView テーブル
	 * @param rowIdList 選択中の行の位置
	 * @param prevRowId 変更前の選択行（無ければ -1）
	 * @param nextRowId 変更後の選択行（無ければ -1）
	 */
	default void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList, int prevRowId, int nextRowId) throws Exception {
	}

	/**
	 * 行をクリックしたときに呼ばれる。
	 *
	 * @param tableView テーブル
	 * @param tablePositionList 選択中のセル
	 * @param ev マウスイベント
	 * @param doubleClicked ダブルクリックなら true
	 */
	default void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev, boolean doubleClicked) throws Exception {
	}
}
