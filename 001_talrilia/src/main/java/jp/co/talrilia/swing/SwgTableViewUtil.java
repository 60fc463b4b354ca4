/*
 * Static helpers that act on a table's columns or extract selected values from its rows.
 */
package jp.co.talrilia.swing;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.table.BcTableColumnModel;

/**
 * テーブルビュー(カラムモデル)の設定をまとめて変える。
 */
public class SwgTableViewUtil {

	private SwgTableViewUtil() {
	}

	/**
	 * カラムモデルのすべての列の編集可否を設定する。
	 */
	public static void setEditable(BcTableColumnModel tableColumnModel, boolean editable) {
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
			// Overwrites each column's isEditable flag, which SwgTableView's model reads for each
			// cell.
			tableColumnModel.getColumn(i).isEditable = editable;
		}
	}

	/**
	 * 表示上の行から、指定した列の値だけを並べた行を取り出す。
	 *
	 * @param tableView テーブル
	 * @param viewRows 表示上の行
	 * @param tableColumnNames 取り出す列(テーブル名.カラム名)。無い列の値は null
	 * @return 行ごとの値のリスト
	 */
	public static List<List> getRowList(SwgTableView tableView, int[] viewRows, String[] tableColumnNames) {
		List<List> rowList = new ArrayList<List>();
		for (int viewRow : viewRows) {
			List row = tableView.getRow(viewRow);
			List<Object> values = new ArrayList<Object>();
			for (String tableColumnName : tableColumnNames) {
				int index = tableView.getColumnIndex(tableColumnName);
				// A name with no column, or an index past the row's end, gives null, e.g. columns
				// T.A, T.B, names t.b and T.X, and row [1, 2] give [2, null].
				values.add(index >= 0 && index < row.size() ? row.get(index) : null);
			}
			rowList.add(values);
		}
		return rowList;
	}
}
