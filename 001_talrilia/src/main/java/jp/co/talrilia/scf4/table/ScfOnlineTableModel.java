package jp.co.talrilia.scf4.table;

import java.util.List;

import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;

/**
 * 行を必要になったときに読むテーブルモデル。<br>
 * setRowCount で行数だけを決め、まだ読んでいない行は getRow で初めて loadRow から読んで覚える。
 * addRowList で先に読んだ行を入れてもよい。
 */
public abstract class ScfOnlineTableModel extends BcTableModel {

	private static final long serialVersionUID = 1L;

	/** 列は後から getTableColumnModel に加える */
	public ScfOnlineTableModel() {
		super(new BcTableColumnModel());
	}

	/**
	 * 行数を決める。増えた行はまだ読んでいない行になる。
	 */
	public void setRowCount(int rowCount) {
		while (rowList.size() > rowCount) {
			rowList.remove(rowList.size() - 1);
		}
		while (rowList.size() < rowCount) {
			rowList.add(null);
		}
	}

	/**
	 * 行を返す。まだ読んでいなければ loadRow で読む。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Object> getRow(int rowId) {
		List<Object> row = rowList.get(rowId);
		if (row == null) {
			row = loadRow(rowId);
			rowList.set(rowId, row);
		}
		return row;
	}

	@Override
	public Object getValueAt(int rowId, int columnIndex) {
		List<Object> row = getRow(rowId);
		return row != null && columnIndex < row.size() ? row.get(columnIndex) : null;
	}

	/**
	 * 行を読む。
	 * @param rowId 行ID(0 から)
	 * @return 行。読めなければ null
	 */
	protected abstract List loadRow(int rowId);
}
