/*
 * Renders tabular data as an HTML table with a header row of column headings and one row per data
 * row. Three public createTable overloads gather rows from a handle's first resource, from a
 * result set or from a table model into a list of value lists. All of them hand that list to one
 * private method that writes the HTML. Each value is formatted by its column's MmdField,
 * HTML-encoded and passed to createCell, which subclasses can override to wrap the text, for
 * example in a link.
 */
package jp.co.talrilia.module.wbfw.html;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.scf3.server.ScfSqlHandleResource;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 表の HTML（見出しの行と値の行）を作る. 値は列の MmdField で文字にしてエスケープし、createCell でセルにする.
 * <p>
 * 派生クラスは createCell で値の HTML を替えられる（リンクにするなど）。
 */
public class WbfwHtmlTableCreator extends BcLoggableObject {

	public HtmlBuilder getHtmlBuilder() {
		return HtmlBuilder.getInstance();
	}

	/**
	 * ハンドルの検索結果（先頭の資源）の残りの行の表.
	 */
	public StringBuilder createTable(WbsArgument wcbArg, ScfHandle handle) throws Exception {
		// Only resource 0 is read, and it must be a ScfSqlHandleResource or the cast throws
		// ClassCastException.
		ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handle.getHandleResource(0);
		return createTable(wcbArg, sqlHandleResource.getTableColumnList(), sqlHandleResource.getResultSet());
	}

	/**
	 * 結果セットの残りの行の表. 値は列のデータクラスに合わせて読む.
	 */
	public StringBuilder createTable(WbsArgument wcbArg, List<BcTableColumn> tableColumnList, SqlResultSet rs) throws Exception {
		List<List<Object>> rowList = new ArrayList<>();
		// Reads from the cursor's current position to the end, so rows the caller already consumed
		// are left out; all rows are held in memory before any HTML is written.
		while (rs.next()) {
			List<Object> row = new ArrayList<>();
			for (int i = 0; i < tableColumnList.size(); i++) {
				// Result-set column numbers start at 1, so list column i is read from result
				// column i + 1.
				row.add(SqlUtil.getValue(rs, i + 1, tableColumnList.get(i)));
			}
			rowList.add(row);
		}
		return createTable(wcbArg, tableColumnList, rowList, null);
	}

	/**
	 * テーブルモデルの全行の表. 値は列のモデル位置から取る.
	 *
	 * @param elementId table 要素の id（null なら付けない）
	 */
	public StringBuilder createTable(WbsArgument wcbArg, List<BcTableColumn> tableColumnList, BcTableModel tableModel, String elementId)
			throws Exception {
		List<List<Object>> rowList = new ArrayList<>();
		for (int rowId = 0; rowId < tableModel.getRowCount(); rowId++) {
			List<Object> row = new ArrayList<>();
			for (BcTableColumn tableColumn : tableColumnList) {
				// Values come from each column's model index, so the list may reorder or drop
				// model columns; for example, a column with model index 3 placed first puts model
				// column 3 in the first cell.
				row.add(tableModel.getValueAt(rowId, tableColumn.getModelIndex()));
			}
			rowList.add(row);
		}
		return createTable(wcbArg, tableColumnList, rowList, elementId);
	}

	private StringBuilder createTable(WbsArgument wcbArg, List<BcTableColumn> tableColumnList, List<List<Object>> rowList, String elementId)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().table_start(elementId, null, null, 1, 0, 2, null));
		sb.append(getHtmlBuilder().tr_start());
		for (BcTableColumn tableColumn : tableColumnList) {
			sb.append("<th>").append(getHtmlBuilder().encode(BcStringUtil.toString(tableColumn.getHeaderValue()), true)).append("</th>");
		}
		sb.append(getHtmlBuilder().tr_end());
		for (int rowIndex = 0; rowIndex < rowList.size(); rowIndex++) {
			List<Object> row = rowList.get(rowIndex);
			sb.append(getHtmlBuilder().tr_start());
			for (int i = 0; i < tableColumnList.size(); i++) {
				BcTableColumn tableColumn = tableColumnList.get(i);
				MmdField mmdField = tableColumn.getMmdField();
				// Encoding happens here, before createCell, so overrides receive text that is
				// already escaped.
				String text = getHtmlBuilder().encode(MmdUtil.toSting(row.get(i), mmdField), true);
				sb.append(createCell(wcbArg, mmdField, tableColumn, text, rowIndex));
			}
			sb.append(getHtmlBuilder().tr_end());
		}
		sb.append(getHtmlBuilder().table_end());
		return sb;
	}

	/**
	 * 1 つのセル（td）. 数値の列は右に寄せる.
	 *
	 * @param value セルに入れる HTML（createTable が値を文字にしてエスケープしたもの。派生クラスはリンクなどに替えて渡す）
	 * @param rowIndex 行（0 から）
	 */
	public StringBuilder createCell(WbsArgument wcbArg, MmdField mmdField, BcTableColumn tableColumn, Object value, int rowIndex)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		// A column counts as numeric only when its field and data class are both present and the
		// class is Number or a subclass, such as Integer or BigDecimal.
		boolean number = mmdField != null && mmdField.dataClass != null && Number.class.isAssignableFrom(mmdField.dataClass);
		sb.append(number ? "<td style=\"text-align: right;\">" : getHtmlBuilder().tableCell());
		sb.append(BcStringUtil.toNotNull(value == null ? null : value.toString()));
		sb.append(getHtmlBuilder().td_end());
		return sb;
	}
}
