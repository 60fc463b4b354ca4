/*
 * Builds the whole table as one string: create writes the table start, one header row from the
 * model's headers and widths, then the body from createRows, which by default calls createRow for
 * each model row. The model and both flags must be set before create, since create and createRow
 * read them directly; with no model set, create throws at the first column count.
 */
package jp.co.talrilia.module.wbs1.wcb;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.module.xweb.common.HtmlTableModel;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * HtmlTableModel から HTML の表（thead の見出しと tbody の行）を作る.
 * <p>
 * 行番号の列（hasRowNumber）と、スクロールしても見出しが上に残る表示（sticky）を選べる。派生クラスは createRows で出す行を替える。
 */
public class WbsHtmlTableCreator extends BcLoggableObject {

	/** table 要素の id（null なら付けない） */
	public String elementId;

	private HtmlTableModel tableModel;

	private boolean hasRowNumber;

	private boolean sticky;

	public HtmlBuilder getHtmlBuilder() {
		return HtmlBuilder.getInstance();
	}

	public HtmlTableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(HtmlTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public void setHasRowNumber(boolean hasRowNumber) {
		this.hasRowNumber = hasRowNumber;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * 表を作る.
	 *
	 * @param wcbArg 引数
	 * @return 表の HTML
	 * @throws Exception 例外
	 */
	public String create(WbsArgument wcbArg) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().table_start(elementId, "display", "width: 100%;", -1, -1, -1, null));
		sb.append("<thead>").append(getHtmlBuilder().tr_start());
		// Sticky pins each header cell to the top of its scrolling container; the same declaration
		// is repeated in the width branch so cells with a width stay pinned too.
		String thStyle = sticky ? " style=\"position: sticky; top: 0;\"" : "";
		if (hasRowNumber) {
			sb.append("<th").append(thStyle).append(">#</th>");
		}
		// Header and body both loop over getColumnCount, so each row has as many cells as the
		// header, plus one more when hasRowNumber is set.
		for (int columnId = 0; columnId < tableModel.getColumnCount(); columnId++) {
			String width = tableModel.getWidth(columnId);
			String style = thStyle;
			if (!BcStringUtil.isEmpty(width)) {
				// A width replaces the shared style, e.g. sticky with width 120px gives
				// style="position: sticky; top: 0; width: 120px;", and the width text is encoded
				// before it is inserted.
				style = " style=\"" + (sticky ? "position: sticky; top: 0; " : "") + "width: " + getHtmlBuilder().encode(width, false) + ";\"";
			}
			sb.append("<th").append(style).append(">");
			sb.append(getHtmlBuilder().encode(BcStringUtil.toNotNull(tableModel.getHeaderValue(columnId)), true));
			sb.append("</th>");
		}
		sb.append(getHtmlBuilder().tr_end()).append("</thead>").append(getHtmlBuilder().lineSep);
		sb.append("<tbody>").append(getHtmlBuilder().lineSep);
		String rows = createRows();
		// An override of createRows may return null; the body is then left empty, whereas
		// appending null would write the text null.
		if (rows != null) {
			sb.append(rows);
		}
		sb.append("</tbody>").append(getHtmlBuilder().lineSep);
		sb.append(getHtmlBuilder().table_end());
		return sb.toString();
	}

	/**
	 * 全ての行を作る.
	 *
	 * @return 行の HTML（無い場合 null 可）
	 * @throws Exception 例外
	 */
	protected String createRows() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int rowId = 0; rowId < tableModel.getRowCount(); rowId++) {
			sb.append(createRow(rowId));
		}
		return sb.toString();
	}

	/**
	 * 1 行を作る.
	 *
	 * @param rowId 行
	 * @return 行の HTML
	 * @throws Exception 例外
	 */
	protected String createRow(int rowId) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().tr_start());
		if (hasRowNumber) {
			// Numbers start at 1 for rowId 0, so the third row shows 3.
			sb.append(getHtmlBuilder().tableCell()).append(rowId + 1).append(getHtmlBuilder().td_end());
		}
		for (int columnId = 0; columnId < tableModel.getColumnCount(); columnId++) {
			sb.append(getHtmlBuilder().tableCell());
			sb.append(getHtmlBuilder().encode(BcStringUtil.toNotNull(tableModel.getCellValue(rowId, columnId)), true));
			sb.append(getHtmlBuilder().td_end());
		}
		sb.append(getHtmlBuilder().tr_end());
		return sb.toString();
	}
}
