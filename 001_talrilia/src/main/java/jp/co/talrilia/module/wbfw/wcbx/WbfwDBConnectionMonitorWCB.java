/*
 * Renders HTML pages for inspecting and changing a connection pool manager: a summary table of
 * four pool settings, tables of idle and lent connections, and an edit form for those settings.
 * Each table is built the same way: declare a column model, fill a table model with row vectors in
 * column order, and pass both to an HTML table creator. The edit form instead builds a field model
 * and writes one text input per field. propertySet applies submitted values to the manager and
 * then calls propertyDisplay, so the returned form shows the manager's settings after the change.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import java.util.Calendar;
import java.util.Vector;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.module.wbfw.html.WbfwHtmlTableCreator;
import jp.co.talrilia.module.wbfw.wcb.WbfwAbstractWCB;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;

/**
 * DB接続モニター
 *
 *
 */
public class WbfwDBConnectionMonitorWCB extends WbfwAbstractWCB {
	public static final String SBMD_sqlConnnectionList = "sqlConnnectionList";
	public static final String SBMD_propertyDisplay = "propertyDisplay";
	public static final String SBMD_propertySet = "propertySet";
	public static final String SBMD_logClear = "logClear";

	/**
	 * このWCB用のID取得
	 *
	 * @param wcbArg
	 * @return
	 * @throws Exception
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg)
			throws Exception {
		// The context is looked up by the fully qualified class name with ".primaryMethod"
		// appended, for example
		// "jp.co.talrilia.module.wbfw.wcbx.WbfwDBConnectionMonitorWCB.primaryMethod", and its id
		// field is returned.
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg, WbfwDBConnectionMonitorWCB.class.getName()
						+ ".primaryMethod");
		return methodContext.id;
	}

	/**
	 * @param wcbArg
	 * @return
	 * @throws Exception
	 */
	protected StringBuilder sqlConnnectionSummary(WbsArgument wcbArg,
			DtsConnectionManagerImpl connectionManager) throws Exception {
		// Each column's model index is taken from the column count before the column is added, so
		// indexes run 0, 1, 2 in insertion order and every row vector must list its values in that
		// same order.
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		BcTableColumn tableColumn = null;
		MmdField mmdField = null;

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Integer.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("No.");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = String.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("item");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = String.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("value");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		// The table model is created only after all columns are added, so it is built on the full
		// three-column model.
		BcTableModel tableModel = new BcTableModel(tableColumnModel);

		Vector<Object> valueVec = new Vector<Object>();
		// The "No." cell holds the fixed number written here rather than a counter, so each
		// summary row shows exactly these numbers in the order the rows are added.
		valueVec.add(Integer.valueOf(2));
		valueVec.add("最小接続数");
		// Pool values are turned into strings before they are added, which matches the String data
		// class declared for the value column.
		valueVec.add(BcNumberUtil.toString(Integer.valueOf(connectionManager
				.getMinIdle())));
		tableModel.addRow(valueVec);

		valueVec = new Vector<Object>();
		valueVec.add(Integer.valueOf(1));
		valueVec.add("最大接続数");
		valueVec.add(BcNumberUtil.toString(Integer.valueOf(connectionManager
				.getMaxIdle())));
		tableModel.addRow(valueVec);

		valueVec = new Vector<Object>();
		valueVec.add(Integer.valueOf(3));
		valueVec.add("SQLタイムアウト");
		// Timeout and interval come back as long values, hence Long.valueOf here where the idle
		// counts use Integer.valueOf.
		valueVec.add(BcNumberUtil.toString(Long.valueOf(connectionManager
				.getLendingTimeout())));
		tableModel.addRow(valueVec);

		valueVec = new Vector<Object>();
		valueVec.add(Integer.valueOf(4));
		valueVec.add("貸出確認間隔");
		valueVec.add(BcNumberUtil.toString(Long.valueOf(connectionManager
				.getValidationInterval())));
		tableModel.addRow(valueVec);

		WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
		// The same column model feeds both the column list and the table model, so headers and row
		// cells line up by index.
		return htmlTableCreator.createTable(wcbArg,
				BcTableUtil.createTableColumnList(tableColumnModel, true),
				tableModel, null);
	}

	protected StringBuilder sqlConnnectionDeatil(WbsArgument wcbArg,
			DtsConnectionManagerImpl connectionManager) throws Exception {
		StringBuilder sb = new StringBuilder(1024);

		sb.append("<BR>");
		sb.append("待機中");
		// Each queue is copied into an array with toArray, so the table is built from the queue's
		// contents at that moment.
		SqlConnection[] idlingConnections = connectionManager.getIdlingQueue()
				.toArray(new SqlConnection[0]);
		sb.append(createDBConnectionTable(wcbArg, idlingConnections));

		sb.append("<BR>");
		sb.append("使用中");
		SqlConnection[] lendingConnections = connectionManager
				.getLendingQueue().toArray(new SqlConnection[0]);
		sb.append(createDBConnectionTable(wcbArg, lendingConnections));

		sb.append("<BR>");
		sb.append("DB接続数警告閾値超過に関する情報");

		sb.append("<BR>");
		sb.append("<BR>");
		sb.append("SQLタイムアウトに関する情報");

		sb.append("<BR>");
		sb.append("<BR>");
		sb.append("DB接続数超過に関する情報");

		sb.append("<BR>");

		return sb;
	}

	/**
	 * @param wcbArg
	 * @return
	 * @throws Exception
	 */
	protected StringBuilder createDBConnectionTable(WbsArgument wcbArg,
			SqlConnection[] sqlConnArray) throws Exception {
		// Seven columns are declared in this order: No., hashcode, connect, SQL timeout(ms), SQL
		// timeout time, start, owner; the row loop below adds its values in the same order.
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		BcTableColumn tableColumn = null;
		MmdField mmdField = null;

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Integer.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("No.");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Integer.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("hashcode");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Calendar.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("connect");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Long.class; // SQLタイムアウト時間
		// The grouping pattern follows the DecimalFormat form, so a timeout of 30000 would read
		// 30,000.
		mmdField.fieldDisplay.formatPattern = "#,###";
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("SQL timeout(ms)");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = Calendar.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("SQL timeout time");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = String.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("start");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.dataClass = String.class;
		tableColumn.setMmdField(mmdField);
		tableColumn.setHeaderValue("owner");
		tableColumn.setModelIndex(tableColumnModel.getColumnCount());
		tableColumnModel.addColumn(tableColumn);

		BcTableModel tableModel = new BcTableModel(tableColumnModel);

		// The counter rises once per connection, so it always equals i + 1 and rows are numbered
		// from 1; an empty array yields a table with headers and no rows.
		int cnt = 0;
		for (int i = 0; i < sqlConnArray.length; i++) {
			SqlConnection sqlConn = sqlConnArray[i];
			cnt++;
			Vector<Object> valueVec = new Vector<Object>();
			valueVec.add(Integer.valueOf(cnt));

			// The connection's hashCode is the only per-connection identifier shown, which lets
			// rows be told apart.
			valueVec.add(Integer.valueOf(sqlConn.hashCode()));

			// Long.MAX_VALUE is treated as "no time set"; such a cell gets null instead of a
			// Calendar. The two time checks below follow the same rule.
			if (sqlConn.getCreateTime().longValue() == Long.MAX_VALUE) {
				valueVec.add(null);
			} else {
				valueVec.add(BcTimeUtil.toCalendar(sqlConn.getCreateTime()
						.longValue()));
			}

			// A timeout of zero or less leaves the cell empty; a positive value is shown as a
			// number of milliseconds, as the header says.
			if (sqlConn.getLendingTimeout() <= 0) {
				valueVec.add(null);
			} else {
				valueVec.add(Long.valueOf(sqlConn.getLendingTimeout()));
			}

			if (sqlConn.getLendingTimeoutTime().longValue() == Long.MAX_VALUE) {
				valueVec.add(null);
			} else {
				valueVec.add(BcTimeUtil.toCalendar(sqlConn
						.getLendingTimeoutTime().longValue()));
			}

			if (sqlConn.getLendingStartTime().longValue() == Long.MAX_VALUE) {
				valueVec.add(null);
			} else {
				valueVec.add(BcTimeUtil.toCalendar(sqlConn
						.getLendingStartTime().longValue()));
			}

			valueVec.add(sqlConn.getOwner());

			// Each row carries seven values, one per declared column.
			tableModel.addRow(valueVec);
		}

		WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
		return htmlTableCreator.createTable(wcbArg,
				BcTableUtil.createTableColumnList(tableColumnModel, true),
				tableModel, null);
	}

	/**
	 * @param wcbArg
	 * @param connectionManager
	 * @return
	 * @throws Exception
	 */
	protected StringBuilder propertyDisplay(WbsArgument wcbArg,
			DtsConnectionManagerImpl connectionManager) throws Exception {
		// Each field's columnName becomes the name of a form input, and its defaultValue is the
		// manager's current setting as text; for example, a minimum of 5 gives the prefilled value
		// "5".
		MmdModel mmdModel = new MmdModel();

		// conMin-最小プール数
		MmdField mmdField = new MmdField();
		// The names conMin, conMax, sqlTimeout and sqlTimeoutCheckInterval are the same request
		// parameter names that propertySet reads back, so renaming one here needs the matching
		// change there.
		mmdField.columnName = "conMin";
		mmdField.dataClass = Integer.class;
		mmdField.fieldDisplay.displayName = "最小プール数";
		mmdField.defaultValue = Integer.toString(connectionManager.getMinIdle());
		mmdModel.addField(mmdField);

		// conMax-最大プール数
		mmdField = new MmdField();
		mmdField.columnName = "conMax";
		mmdField.dataClass = Integer.class;
		mmdField.fieldDisplay.displayName = "最大プール数";
		mmdField.defaultValue = Integer.toString(connectionManager.getMaxIdle());
		mmdModel.addField(mmdField);

		// sqlTimeout
		mmdField = new MmdField();
		mmdField.columnName = "sqlTimeout";
		mmdField.dataClass = Integer.class;
		mmdField.fieldDisplay.displayName = "SQLタイムアウト";
		mmdField.defaultValue = Long.toString(connectionManager
				.getLendingTimeout());
		mmdModel.addField(mmdField);

		// sqlTimeoutCheckInterval
		mmdField = new MmdField();
		mmdField.columnName = "sqlTimeoutCheckInterval";
		mmdField.dataClass = Integer.class;
		mmdField.fieldDisplay.displayName = "貸出確認間隔";
		mmdField.defaultValue = Long.toString(connectionManager
				.getValidationInterval());
		mmdModel.addField(mmdField);

		StringBuilder sb = createEditHtml(mmdModel);
		return sb;
	}

	/**
	 * @param mmdModel
	 * @return
	 * @throws Exception
	 */
	protected StringBuilder createEditHtml(MmdModel mmdModel) throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		// The form is one table inside a div with class box01, with one row per field in the order
		// the fields were added: a label cell and a text input named by columnName and prefilled
		// with defaultValue.
		sb.append(getHtmlBuilder().div_start(new String[] { "box01" }));
		sb.append(getHtmlBuilder().table_start());
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField mmdField = mmdModel.getField(i);
			sb.append(getHtmlBuilder().tr_start());
			sb.append(getHtmlBuilder().tableCell(1, 1, "form_01_td_item"));
			sb.append(MmdUtil.getProvisionalHeaderValue(mmdField));
			sb.append(getHtmlBuilder().td_end());
			sb.append(getHtmlBuilder().tableCell(1, 1, "form_01_td_value"));
			sb.append(getHtmlBuilder().textField(mmdField.columnName,
					mmdField.defaultValue));
			sb.append(getHtmlBuilder().td_end());
			sb.append(getHtmlBuilder().tr_end());
		}
		sb.append(getHtmlBuilder().table_end());
		sb.append(getHtmlBuilder().div_end());
		sb.append("\n");

		return sb;
	}

	/**
	 * @param wcbArg
	 * @param connectionManager
	 * @return
	 * @throws Exception
	 */
	protected StringBuilder propertySet(WbsArgument wcbArg,
			DtsConnectionManagerImpl connectionManager) throws Exception {
		// Each value is parsed to an int with 0 as the second argument and applied to the manager
		// at once, in this order: minimum, maximum, then SQL timeout.
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		String tmpStr;

		tmpStr = requestParameter.getAsString("conMin");
		connectionManager.setMinIdle(BcNumberUtil.parseInt(tmpStr, 0));

		tmpStr = requestParameter.getAsString("conMax");
		connectionManager.setMaxIdle(BcNumberUtil.parseInt(tmpStr, 0));

		tmpStr = requestParameter.getAsString("sqlTimeout");
		connectionManager.setLendingTimeout(BcNumberUtil.parseInt(tmpStr, 0));

		// 貸出確認間隔は読み取るのみで反映しない
		tmpStr = requestParameter.getAsString("sqlTimeoutCheckInterval");

		// The form is rebuilt from the manager, not from the request, so it shows the values the
		// manager reports after the setters ran.
		StringBuilder sb = propertyDisplay(wcbArg, connectionManager);
		return sb;
	}
}
