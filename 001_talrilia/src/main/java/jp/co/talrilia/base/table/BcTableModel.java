package jp.co.talrilia.base.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 行 (値のリスト) を並べたテーブルモデル. 列はカラムモデルのモデルインデックスで指定します.
 */
public class BcTableModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** カラムモデル */
	private final BcTableColumnModel tableColumnModel;

	/** 行のリスト (行IDの順、BcTableUtil.sort はこの順を並べ替えます) */
	protected final List<List<Object>> rowList = new ArrayList<List<Object>>();

	/**
	 * @param tableColumnModel カラムモデル
	 */
	public BcTableModel(BcTableColumnModel tableColumnModel) {
		this.tableColumnModel = tableColumnModel;
	}

	public BcTableColumnModel getTableColumnModel() {
		return tableColumnModel;
	}

	/**
	 * @param index 表示順の位置 (0から)
	 * @return カラム
	 */
	public BcTableColumn getColumn(int index) {
		return tableColumnModel.getColumn(index);
	}

	/**
	 * @return カラム数
	 */
	public int getColumnCount() {
		return tableColumnModel.getColumnCount();
	}

	/**
	 * @return 行数
	 */
	public int getRowCount() {
		return rowList.size();
	}

	/**
	 * 行を末尾に追加します. 渡したリストをそのまま行として保持します.
	 * @param row 行
	 */
	@SuppressWarnings("unchecked")
	public void addRow(List<?> row) {
		rowList.add((List<Object>) row);
	}

	/**
	 * 行をまとめて末尾に追加します.
	 * @param rows 行のコレクション
	 */
	public void addRowList(Collection<? extends List> rows) {
		for (List row : rows) {
			addRow(row);
		}
	}

	/**
	 * @param rowId 行ID
	 * @return 行
	 */
	public List<Object> getRow(int rowId) {
		return rowList.get(rowId);
	}

	/**
	 * @param rowId 行ID
	 */
	public void removeRow(int rowId) {
		rowList.remove(rowId);
	}

	/**
	 * 表示位置の行IDを求めます. このモデルは並べ替えた順に行を保持するので、表示位置がそのまま行IDです.
	 * @param rowIndex 表示位置
	 * @return 行ID
	 */
	public int toRowId(int rowIndex) {
		return rowIndex;
	}

	/**
	 * セルの値を取得します. 行がその列まで値を持たない場合はnullです.
	 * @param rowId 行ID
	 * @param columnIndex モデルインデックス
	 * @return 値
	 */
	public Object getValueAt(int rowId, int columnIndex) {
		List<Object> row = rowList.get(rowId);
		return columnIndex < row.size() ? row.get(columnIndex) : null;
	}

	/**
	 * セルに値を設定します. 行がその列まで値を持たない場合はnullで埋めて伸ばします.
	 * @param value 値
	 * @param rowId 行ID
	 * @param columnIndex モデルインデックス
	 */
	public void setValueAt(Object value, int rowId, int columnIndex) {
		List<Object> row = rowList.get(rowId);
		while (row.size() <= columnIndex) {
			row.add(null);
		}
		row.set(columnIndex, value);
	}
}
