/*
 * Static helpers for FxTableView: building FxTableColumns from a BcTableColumnModel, switching
 * sorting on or off for all columns, and looking up a cell value by a field's table-column name.
 */
package jp.co.talrilia.fx.table;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableColumn;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;

/**
 * FxTableView の列の作成と値の取り出し。
 */
public class FxTableUtil {

	private FxTableUtil() {
	}

	/**
	 * カラムモデルの列を FxTableColumn にしてテーブルに加える。
	 * 値の位置は列のモデルインデックス（未設定ならカラムモデルでの位置）。
	 *
	 * @param tableColumnModel カラムモデル
	 * @param tableView テーブル
	 * @param tableCellFactory セルの作り方（null なら標準のセル）
	 * @return 作った列
	 */
	@SuppressWarnings("unchecked")
	public static List<FxTableColumn> createColumn(BcTableColumnModel tableColumnModel, FxTableView tableView, FxTableCellFactory tableCellFactory) {
		List<FxTableColumn> list = new ArrayList<>();
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
			BcTableColumn bcTableColumn = tableColumnModel.getColumn(i);
			// A negative model index falls back to the position in the column model; for example,
			// the third column with model index -1 reads row value 2.
			int index = bcTableColumn.getModelIndex() >= 0 ? bcTableColumn.getModelIndex() : i;
			FxTableColumn tableColumn = new FxTableColumn(bcTableColumn, index);
			// A non-null factory replaces the FxTableCellFactory that the column's constructor
			// installed.
			if (tableCellFactory != null) {
				tableColumn.setCellFactory(tableCellFactory);
			}
			list.add(tableColumn);
		}
		// The columns are added in one addAll call, so the table's column listener gets a single
		// change.
		tableView.getColumns().addAll(list);
		return list;
	}

	/**
	 * すべての列の並べ替え可否を設定する。
	 */
	public static void setSortable(FxTableView tableView, boolean sortable) {
		for (Object column : tableView.getColumns()) {
			((TableColumn) column).setSortable(sortable);
		}
	}

	/**
	 * 行の位置と列名（テーブル名.カラム名、大文字小文字は区別しない）からセルの値を取り出す。列が無ければ null。
	 */
	public static Object getCellValue(FxTableView tableView, int rowIndex, String tableColumnName) {
		// Only FxTableColumn entries with a field definition are compared, and the first match
		// wins. getCellData runs the column's value factory, so a code mapped in valueMap comes
		// back as its display text.
		for (Object column : tableView.getColumns()) {
			if (column instanceof FxTableColumn) {
				FxTableColumn tableColumn = (FxTableColumn) column;
				if (tableColumn.mmdField != null && tableColumnName.equalsIgnoreCase(tableColumn.mmdField.tableColumnName)) {
					return tableColumn.getCellData(rowIndex);
				}
			}
		}
		return null;
	}
}
