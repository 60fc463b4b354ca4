/*
 * Adapts a BcTableModel to HtmlTableModel. Counts come straight from the wrapped model, headers go
 * through BcStringUtil, and cells are formatted by their column's MmdField. setTableModel has to
 * be called before any getter, since each getter reads that field.
 */
package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;

/**
 * BcTableModel を対象とした HtmlTableModel の実装です. セルは列の MmdField の書式で文字にする.
 */
public class HtmlTableModelForBcTable implements HtmlTableModel {

	private BcTableModel tableModel;

	public void setTableModel(BcTableModel tableModel) {
		this.tableModel = tableModel;
	}

	@Override
	public int getColumnCount() throws Exception {
		return tableModel.getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception {
		return tableModel.getRowCount();
	}

	@Override
	public String getHeaderValue(int columnId) throws Exception {
		BcTableColumn tableColumn = tableModel.getColumn(columnId);
		return BcStringUtil.toString(tableColumn.getHeaderValue());
	}

	@Override
	public String getCellValue(int rowId, int columnId) throws Exception {
		BcTableColumn tableColumn = tableModel.getColumn(columnId);
		// The row index is converted with toRowId before reading. columnId is used unchanged for
		// both the column and the value.
		Object value = tableModel.getValueAt(tableModel.toRowId(rowId), columnId);
		return MmdUtil.toSting(value, tableColumn.getMmdField());
	}
}
