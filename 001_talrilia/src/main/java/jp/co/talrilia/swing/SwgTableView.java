/*
 * Shows rows held as lists of values, where each value's position matches a column's position in
 * tableColumnList. The inner model reads both lists live, so each change to them must fire the
 * matching model event, as setTableColumnList and addRowList do. getRow and getColumnIndex let
 * callers read a row's values by view position and column name.
 */
package jp.co.talrilia.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jp.co.talrilia.base.table.BcTableColumn;

/**
 * 行(値のリスト)を表示する Swing のテーブル。列は BcTableColumn、編集の可否もそこから取る。
 */
public class SwgTableView extends JTable {

	private static final long serialVersionUID = 1L;

	/** 列 */
	private List<BcTableColumn> tableColumnList = new ArrayList<BcTableColumn>();

	/** 行 */
	private final List<List> rowList = new ArrayList<List>();

	public SwgTableView() {
		setModel(new InnerTableModel());
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * 列を設定し、行を空にする。
	 */
	public void setTableColumnList(List<BcTableColumn> tableColumnList) {
		// Copied so later changes to the caller's list do not alter the columns behind the model.
		this.tableColumnList = new ArrayList<BcTableColumn>(tableColumnList);
		rowList.clear();
		((AbstractTableModel) getModel()).fireTableStructureChanged();
	}

	/**
	 * 行を末尾に加える。
	 */
	public void addRowList(List<List> rows) {
		// The first new index is taken before adding, e.g. 3 existing rows plus 2 new fire rows 3
		// to 4.
		int first = rowList.size();
		rowList.addAll(rows);
		// No event for an empty batch, since first would exceed the last index.
		if (!rows.isEmpty()) {
			((AbstractTableModel) getModel()).fireTableRowsInserted(first, rowList.size() - 1);
		}
	}

	/**
	 * @param viewRow 表示上の行
	 * @return その行の値のリスト
	 */
	public List getRow(int viewRow) {
		// Maps the view index through any row sorter to the index in rowList.
		return rowList.get(convertRowIndexToModel(viewRow));
	}

	/**
	 * @param tableColumnName テーブル名.カラム名(大文字小文字は区別しない)
	 * @return 行の中の値の位置。無ければ -1
	 */
	public int getColumnIndex(String tableColumnName) {
		for (int i = 0; i < tableColumnList.size(); i++) {
			BcTableColumn tableColumn = tableColumnList.get(i);
			if (tableColumn.getMmdField() != null && tableColumnName.equalsIgnoreCase(tableColumn.getMmdField().tableColumnName)) {
				return i;
			}
		}
		return -1;
	}

	/** 行のリストを見せるモデル */
	private class InnerTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return rowList.size();
		}

		@Override
		public int getColumnCount() {
			return tableColumnList.size();
		}

		@Override
		public String getColumnName(int column) {
			Object header = tableColumnList.get(column).getHeaderValue();
			return header == null ? "" : header.toString();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List row = rowList.get(rowIndex);
			// Rows shorter than the column count show null in the missing cells.
			return columnIndex < row.size() ? row.get(columnIndex) : null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return tableColumnList.get(columnIndex).isEditable;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			rowList.get(rowIndex).set(columnIndex, value);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
}
