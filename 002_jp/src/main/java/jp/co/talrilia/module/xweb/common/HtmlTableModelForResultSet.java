/*
 * Table model over a JDBC ResultSet. setMmdFieldList must come before setResultSet, because the
 * column count comes from the metadata list. setResultSet reads every row at once into rowMap,
 * keyed by 0-based row index. Cells are string forms of those cached values. Header text and
 * column width come from the metadata.
 */
package jp.co.talrilia.module.xweb.common;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.html.util.EtcHtmlUtil;

/**
 * HtmlTableModel for ResultSet.
 */
public class HtmlTableModelForResultSet extends BcLoggableObject implements HtmlTableModel {

	private List<MmdField> mmdFieldList;

	private ResultSet rs;

	/**
	 * Set only by setResultSet. getRowCount unboxes it, so it needs setResultSet to have run.
	 */
	private Integer rowCount;

	private Map<Integer, List> rowMap = new HashMap<Integer, List>();

	@Override
	public int getColumnCount() throws Exception {
		return getMmdFieldList().size();
	}

	@Override
	public int getRowCount() throws Exception {
		return rowCount;
	}

	@Override
	public String getHeaderValue(int columnId) throws Exception {
		MmdField mmdField = getMmdFieldList().get(columnId);
		Object obj = MmdUtil.getProvisionalHeaderValue(mmdField);
		List<String> list = EtcHtmlUtil.toStringList(obj);
		return EtcHtmlUtil.connectBrTag(list, false, true);
	}

	@Override
	public String getCellValue(int rowId, int columnId) throws Exception {
		// After setResultSet every row from 0 to rowCount - 1 is cached, holding one value per
		// column in order.
		List row = rowMap.get(rowId);
		if (row == null) {
			row = new ArrayList();
			int idx = columnId + 1;
			for (int i = 0; i < this.getColumnCount(); i++) {
				Object value = this.getResultSet().getObject(idx);
				row.add(value);
			}
			rowMap.put(rowId, row);
		}
		Object obj = row.get(columnId);
		return BcStringUtil.toString(obj);
	}

	@Override
	public String getWidth(int columnId) throws Exception {
		MmdField mmdField = getMmdFieldList().get(columnId);
		Object obj = MmdUtil.getProvisionalHeaderValue(mmdField);
		List<String> list = EtcHtmlUtil.toStringList(obj);

		String width = null;
		if (!BcCollectionUtil.isEmpty(list)) {
			int max = 0;
			for (int i = 0; i < list.size(); i++) {
				String str = list.get(i);
				max = Math.max(max, str.length());
			}
			width = max + "em";
		}
		return width;
	}

	public List<MmdField> getMmdFieldList() {
		return mmdFieldList;
	}

	public void setMmdFieldList(List<MmdField> mmdFieldList) {
		this.mmdFieldList = mmdFieldList;
	}

	public ResultSet getResultSet() {
		return rs;
	}

	public void setResultSet(ResultSet rs) throws Exception {
		this.rs = rs;
		int rowId = -1;
		// 全行を読み込んで保持する
		while (rs.next()) {
			List row = new ArrayList();
			for (int i = 0; i < this.getColumnCount(); i++) {
				int idx = i + 1;
				Object value = this.getResultSet().getObject(idx);
				row.add(value);
			}
			rowMap.put(++rowId, row);
		}
		rowCount = rowId + 1;
	}
}
