/*
 * Presents a BcTableModel as a table's observable item list, where each item is a live list view
 * of one model row. A row view is created on first access and cached by position, so the same
 * index returns the same list object. Reads and writes on a row view go to the model's getValueAt
 * and setValueAt, using the row id from toRowId.
 */
package jp.co.talrilia.fx.table;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableListBase;

import jp.co.talrilia.base.table.BcTableModel;

/**
 * テーブルモデルの行を FxTableView の項目として見せるリスト。<br>
 * 各項目はその行の値のリストで、読み書きはそのままモデルに届く（表で編集した値はモデルに入る）。
 */
public class FxTableRowList extends ObservableListBase<List<Object>> {

	/** テーブルモデル */
	private final BcTableModel tableModel;

	/** 作った行（同じ位置には同じ行を返す） */
	private final Map<Integer, List<Object>> rowMap = new HashMap<>();

	public FxTableRowList(BcTableModel tableModel) {
		this.tableModel = tableModel;
	}

	@Override
	public List<Object> get(int index) {
		// The cache is keyed by position and nothing here removes entries, so a view keeps the row
		// id it got when first made.
		return rowMap.computeIfAbsent(index, this::createRow);
	}

	private List<Object> createRow(int index) {
		// The position is translated to a model row id once, when the view is created.
		int rowId = tableModel.toRowId(index);
		return new AbstractList<Object>() {
			@Override
			public Object get(int columnIndex) {
				return tableModel.getValueAt(rowId, columnIndex);
			}

			@Override
			public Object set(int columnIndex, Object value) {
				// The previous value is read before writing because List.set must return it.
				Object old = tableModel.getValueAt(rowId, columnIndex);
				tableModel.setValueAt(value, rowId, columnIndex);
				return old;
			}

			@Override
			public int size() {
				return tableModel.getColumnCount();
			}
		};
	}

	@Override
	public int size() {
		return tableModel.getRowCount();
	}
}
