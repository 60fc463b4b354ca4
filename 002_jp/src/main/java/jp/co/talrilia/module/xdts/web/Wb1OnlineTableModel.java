/*
 * Wraps a source table model as an online table model whose rows are built only when loadRow asks
 * for them. The constructor copies the source's columns and row count. Each loaded cell becomes a
 * string in its column's field format.
 */
package jp.co.talrilia.module.xdts.web;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.scf4.table.ScfOnlineTableModel;

/**
 * 画面用のテーブルモデル. 元のテーブルモデルの行を、読んだときに列の書式で文字列の行にする（検索の絞り込みに使う）.
 */
class Wb1OnlineTableModel extends ScfOnlineTableModel {

	private static final long serialVersionUID = 1L;

	private final BcTableModel sourceTableModel;

	/**
	 * @param sourceTableModel 元のテーブルモデル（列はそれと同じ）
	 */
	public Wb1OnlineTableModel(BcTableModel sourceTableModel) {
		this.sourceTableModel = sourceTableModel;
		for (int i = 0; i < sourceTableModel.getColumnCount(); i++) {
			getTableColumnModel().addColumn(sourceTableModel.getColumn(i));
		}
		setRowCount(sourceTableModel.getRowCount());
	}

	@Override
	protected List loadRow(int rowId) {
		List<Object> sourceRow = sourceTableModel.getRow(rowId);
		// A missing source row yields null rather than an empty list.
		if (sourceRow == null) {
			return null;
		}
		List<String> row = new ArrayList<>();
		for (int i = 0; i < sourceRow.size(); i++) {
			BcTableColumn tableColumn = sourceTableModel.getColumn(i);
			String value;
			try {
				value = MmdUtil.toSting(sourceRow.get(i), tableColumn.getMmdField());
			} catch (Exception ex) {
				// If formatting fails, the plain String.valueOf text is used instead, for example
				// "null" for a null cell.
				value = String.valueOf(sourceRow.get(i));
			}
			row.add(value);
		}
		return row;
	}
}
