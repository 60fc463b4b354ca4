/*
 * Serves database query and table results to remote clients through handles, along with datasource
 * information and checks. A query or table-model task is started on a handle elsewhere.
 * getTableHeader then polls that task every 100 ms until it fails, is cancelled or yields a
 * result, and stores the result set or table model on the handle's first resource. getNextRecord
 * pages rows from that stored state, getRowByRowNumber(s) read rows by number, and cancelQuery
 * stops the statement and releases the session. The rowCount, rowSeq and queryTask fields on the
 * handle resource are the state these calls share.
 */
package jp.co.talrilia.scf3.rmo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.datasource.util.DtsWordManagerImpl;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.scf.common.ScfHandleResource;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.scf2.server.ScfTableHandleResource;
import jp.co.talrilia.scf3.common.Scf3Words;
import jp.co.talrilia.scf3.server.ScfSqlHandleResource;
import jp.co.talrilia.scf3.server.ScfQueryTask;
import jp.co.talrilia.scf3.server.ScfTableModelTask;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * Each public method that takes an RmiRmoArgument reads its inputs from that argument's request
 * and writes its results to the same argument's response. The METHOD_ constants hold those method
 * names as strings.
 */
public class ScfDatabaseRMO extends RmiAbstractRMO {

	/**
	 * Only checkDatasource is listed here, and its remote name is the constant's own name through
	 * name().
	 */
	public static enum Method implements RmiRemoteMethod {
		checkDatasource;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	public static final String METHOD_getTableHeader = "getTableHeader";
	public static final String METHOD_cancelQuery = "cancelQuery";
	public static final String METHOD_getNextRecord = "getNextRecord";
	public static final String METHOD_getRowByRowNumbers = "getRowByRowNumbers";
	public static final String METHOD_getRowByRowNumber = "getRowByRowNumber";
	public static final String METHOD_generalList = "generalList";
	public static final String METHOD_getDatasourceProperties = "getDatasourceProperties";
	public static final String METHOD_getMmdFieldMap = "getMmdFieldMap";
	public static final String METHOD_remakeSequenceTable = "remakeSequenceTable";

	public ScfDatabaseRMO() {
		this.objectPoolEnabled = true;
	}

	/**
	 * Dispatches on the type of the handle's first resource. An unknown handle id throws. A
	 * resource that is neither a SQL nor a table resource leaves the response untouched.
	 */
	public void getTableHeader(RmiRmoArgument rmoArg) throws Exception {
		String handleId = rmoArg.getRequest().getDataAsString();
		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(handleId);
		if (handle == null) {
			String msg = "handle '" + handleId + "' is not found.";
			throw new Exception(msg);
		}

		ScfHandleResource handleResource = handle.getHandleResource(0);
		if (ScfSqlHandleResource.class.isAssignableFrom(handleResource.getClass())) {
			ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handleResource;// クエリーハンドルと判断
			getTableHeaderByQueryTask(rmoArg, handle, sqlHandleResource);
		} else if (ScfTableHandleResource.class.isAssignableFrom(handleResource.getClass())) {
			ScfTableHandleResource tableHandleResource = (ScfTableHandleResource) handleResource;// テーブルハンドルと判断
			getTableHeaderByTableModelTask(rmoArg, handle, tableHandleResource);
		}
	}

	/**
	 * The response's ok flag is set false before waiting. The wait has no upper bound, so a task
	 * that never sets a throwable, a cancel flag or a result keeps this call looping.
	 */
	private void getTableHeaderByQueryTask(RmiRmoArgument rmoArg, ScfHandle handle, ScfSqlHandleResource sqlHandleResource) throws Exception {
		RmiRespons rmiRes = rmoArg.getRespons();
		ScfSqlUtil.setOk(rmiRes, false);
		ScfQueryTask queryServerTask = sqlHandleResource.queryTask;
		int tryCnt = 0;
		while (true) {
			tryCnt++;
			// Checks run in a fixed order: a failure wins over cancellation, and cancellation wins
			// over a result.
			if (queryServerTask.getThrowable() != null) {
				// サーバータスク中に例外発生、これをはき出す
				if (Exception.class.isInstance(queryServerTask.getThrowable())) {
					Exception exception = (Exception) queryServerTask.getThrowable();
					throw exception;
				}
				throw new Exception(queryServerTask.getThrowable());
			} else if (queryServerTask.canceled) {
				// キャンセルが確定したら結果を返して終了
				getLogger().debug("queryServerTask.result=" + queryServerTask.result);
				// On cancel, only the task's result is returned under "result". No result set is
				// stored on the handle.
				rmiRes.putData("result", queryServerTask.result);
				return;
			} else if (queryServerTask.result != null) {
				break;
			}
			Thread.sleep(100);
		}
		// A ResultSet result is kept on the handle so later getNextRecord calls can read it. A
		// Number is treated as an update count. Any other result type gets no further response
		// data.
		if (queryServerTask.result instanceof ResultSet) {
			SqlResultSet rs = (SqlResultSet) queryServerTask.result;
			sqlHandleResource.setDBResource(queryServerTask.dtsSession, rs, queryServerTask.tableColumnList);
			ScfSqlUtil.setRespons(queryServerTask.dtsSession.getSqlContext(), rmiRes, handle, queryServerTask.tableColumnList, queryServerTask.tableContext, rs);
		} else if (queryServerTask.result instanceof Number) {
			Number updateCount = (Number) queryServerTask.result;
			ScfSqlUtil.setRespons(rmiRes, handle, updateCount.longValue());
		}
	}

	/**
	 * The response's first data item is false. The wait ends once the task's column list is
	 * non-null, and the model and context are then copied onto the handle resource for
	 * getNextRecord.
	 */
	private void getTableHeaderByTableModelTask(RmiRmoArgument rmoArg, ScfHandle handle, ScfTableHandleResource tableHandleResource) throws Exception {
		RmiRespons rmiRes = rmoArg.getRespons();
		rmiRes.addData(false);
		ScfTableModelTask tableModelTask = (ScfTableModelTask) tableHandleResource.tmpObject;
		int tryCnt = 0;
		while (true) {
			tryCnt++;
			if (tableModelTask.getThrowable() != null) {
				throw new Exception(tableModelTask.getThrowable());
			} else if (tableModelTask.tableColumnList != null) {
				break;
			}
			Thread.sleep(100);
		}
		tableHandleResource.tableModel = tableModelTask.tableModel;
		tableHandleResource.tableContext = tableModelTask.tableContext;
		ScfSqlUtil.setRespons(rmiRes, handle, tableModelTask.tableColumnList, tableModelTask.tableContext);
	}

	/**
	 * A missing handle only logs a warning, so cancelling a handle that is already gone raises no
	 * error. Only SQL resources are cancelled.
	 */
	public void cancelQuery(RmiRmoArgument rmoArg) throws Exception {
		String handleId = rmoArg.getRequest().getDataAsString();
		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(handleId);
		if (handle == null) {
			getLogger().warning("handle '" + handleId + "' is not found.");
			return;
		}

		ScfHandleResource handleResource = handle.getHandleResource(0);
		if (ScfSqlHandleResource.class.isAssignableFrom(handleResource.getClass())) {
			ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handleResource;// クエリーハンドルと判断
			cancelQuery(sqlHandleResource);
		}
	}

	/**
	 * A null task only warns, but a null statement throws. If cancel() fails, the failure is only
	 * logged and the steps after it still run: close the statement, clear the field, destruct the
	 * session and remove the handle.
	 */
	public void cancelQuery(ScfSqlHandleResource sqlHandleResource) throws Exception {
		ScfQueryTask queryServerTask = sqlHandleResource.queryTask;
		if (queryServerTask == null) {
			getLogger().warning("queryServerTask=" + queryServerTask);
			return;
		}
		if (queryServerTask.stmt != null) {
			try {
				getLogger().info("stmt canceling... hashCode=" + queryServerTask.stmt.hashCode());
				queryServerTask.stmt.cancel();
				getLogger().info("stmt canceled. hashCode=" + queryServerTask.stmt.hashCode());
			} catch (Exception ex) {
				String msg = ex.getMessage() + " Statement.cancel() にて例外";
				getLogger().error(msg);
			}
			queryServerTask.stmt.close();
			queryServerTask.stmt = null;
			if (queryServerTask.dtsSession != null) {
				try {
					queryServerTask.dtsSession.desturuct();
				} catch (SQLException ex1) {
					getLogger().error(ex1);
				}
			} else {
				String msg = "queryServerTask.dtsSession is null.";
				getLogger().warning(msg);
			}
			queryServerTask.removeHandle();
		} else {
			String msg = "stmt is null.";
			throw new Exception(msg);
		}
	}

	/**
	 * Reads columns 1..N of the current row, with N taken from the metadata column count. Position
	 * i in tableColumnList pairs with column i+1, so the list needs at least N entries. For
	 * example, with three columns, get(0..2) pairs with getValue(rs, 1..3).
	 */
	public void getRow(List<BcTableColumn> tableColumnList, SqlResultSet rs, List valueList) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			BcTableColumn tableColumn = tableColumnList.get(i);
			Object value = SqlUtil.getValue(rs, i + 1, tableColumn);

			valueList.add(value);
		}
	}

	/**
	 * The handle id is read first and the requested row count second. A count of zero or less
	 * means all remaining rows.
	 */
	public void getNextRecord(RmiRmoArgument rmoArg) throws Exception {
		String handleId = rmoArg.getRequest().getDataAsString();
		int reqRecCnt = rmoArg.getRequest().getDataAsNumber().intValue();
		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(handleId, true);
		ScfHandleResource handleResource = handle.getHandleResource(0);
		if (ScfSqlHandleResource.class.isAssignableFrom(handleResource.getClass())) {
			ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handleResource;// クエリーハンドルと判断
			getNextRecord(rmoArg, handle, sqlHandleResource, reqRecCnt);
		} else if (ScfTableHandleResource.class.isAssignableFrom(handleResource.getClass())) {
			ScfTableHandleResource tableHandleResource = (ScfTableHandleResource) handleResource;// テーブルハンドルと判断
			getNextRecord(rmoArg, handle, tableHandleResource, reqRecCnt);
		}
	}

	/**
	 * A cancelled query throws and reports the task result. rowCount is cumulative across calls,
	 * so rowLimit caps the total number of rows ever returned.
	 */
	public void getNextRecord(RmiRmoArgument rmoArg, ScfHandle handle, ScfSqlHandleResource sqlHandleResource, int reqRecCnt) throws Exception {
		SqlResultSet rs = sqlHandleResource.getResultSet();
		List<BcTableColumn> tableColumnList = sqlHandleResource.getTableColumnList();
		ScfQueryTask queryServerTask = sqlHandleResource.queryTask;
		if (queryServerTask != null && queryServerTask.canceled) {
			throw new Exception("canceled=" + queryServerTask.canceled + " " + queryServerTask.result);
		}

		List<List> rowList = new ArrayList<>(Math.max(reqRecCnt, 0));
		// Example: rowLimit 100, rowCount 95, request 10. Rows 96 to 100 are added. The next
		// successful next() raises rowCount to 101 and breaks without adding that row. The result
		// is 5 rows, which is fewer than 10, so eod is TRUE.
		while (reqRecCnt <= 0 || rowList.size() < reqRecCnt) {
			if (rs.next() == false) break;
			sqlHandleResource.rowCount++;
			if (queryServerTask != null) {
				if (queryServerTask.rowLimit > 0 && sqlHandleResource.rowCount > queryServerTask.rowLimit) {
					break;
				}
			}

			List row = new ArrayList();
			// A resolver on the handle builds the row when one is present. Otherwise the column
			// list drives getRow.
			if (sqlHandleResource.sqlHandleResolver != null) {
				sqlHandleResource.sqlHandleResolver.getCurrentRow(sqlHandleResource.getdtsSession(), rs, row);
			} else {
				getRow(tableColumnList, rs, row);
			}
			rowList.add(row);
		}

		// eod is TRUE when the request was unlimited or came back short. Returning exactly
		// reqRecCnt rows gives FALSE even if nothing remains, and the next call then returns an
		// empty list with TRUE.
		if (reqRecCnt <= 0 || rowList.size() < reqRecCnt) {
			rmoArg.getRespons().putData("eod", BcConstants.Existence.TRUE.value);
		} else {
			rmoArg.getRespons().putData("eod", BcConstants.Existence.FALSE.value);
		}
		rmoArg.getRespons().putData("tb_rl", rowList);
	}

	/**
	 * rowSeq holds the index of the last row already sent. The loop stops at index
	 * getRowCount()-1. Example: with 5 rows, rowSeq -1 and a request of 2, rows 0 and 1 are
	 * returned, rowSeq becomes 1 and eod is FALSE.
	 */
	public void getNextRecord(RmiRmoArgument rmoArg, ScfHandle handle, ScfTableHandleResource tableHandleResource, int reqRecCnt) throws Exception {
		List<List> rowList = new ArrayList<>(Math.max(reqRecCnt, 0));
		BcTableModel tableModel = tableHandleResource.tableModel;
		while (tableHandleResource.rowSeq < tableModel.getRowCount() - 1) {
			// The limit is checked before rowSeq is incremented, so rowSeq never moves past a row
			// that was not returned.
			if (reqRecCnt > 0 && rowList.size() >= reqRecCnt) {
				break;
			}
			tableHandleResource.rowSeq++;
			List row = tableModel.getRow(tableHandleResource.rowSeq);
			rowList.add(row);
		}

		if (reqRecCnt <= 0 || rowList.size() < reqRecCnt) {
			rmoArg.getRespons().putData("eod", BcConstants.Existence.TRUE.value);
		} else {
			rmoArg.getRespons().putData("eod", BcConstants.Existence.FALSE.value);
		}
		rmoArg.getRespons().putData("tb_rl", rowList);
	}

	/**
	 * The handle's first resource must be a SQL resource because the cast is unconditional. The
	 * second string read is split on commas, and each part goes through Integer.parseInt, so
	 * spaces or non-digits throw. Rows come back in the order listed: "3,1" returns row 3, then
	 * row 1.
	 */
	public void getRowByRowNumbers(RmiRmoArgument rmoArg) throws Exception {
		String handleId = rmoArg.getRequest().getDataAsString();
		String rowNumbers = rmoArg.getRequest().getDataAsString();

		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(handleId, true);
		ScfHandleResource handleResource = handle.getHandleResource(0);// クエリーハンドルを取得
		ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handleResource;// クエリーハンドルと判断
		SqlResultSet rs = sqlHandleResource.getResultSet();
		String[] rowNumberArray = rowNumbers.split(BcStringUtil.COMMA_STR);
		List<List> rowList= new ArrayList<>();
		for (int i = 0; i < rowNumberArray.length; i++) {
			Integer rowNumber = Integer.parseInt(rowNumberArray[i]);
			rs.absolute(rowNumber);
			List row = new ArrayList();
			getRow(sqlHandleResource.getTableColumnList(), rs, row);
			rowList.add(row);
		}
		// The whole list of rows is added as a single response data item.
		rmoArg.getRespons().addData(rowList);
	}

	/**
	 * The single-row form of getRowByRowNumbers. The row list itself is the one response item.
	 */
	public void getRowByRowNumber(RmiRmoArgument rmoArg) throws Exception {
		String handleId = rmoArg.getRequest().getDataAsString();
		Integer rowNumber = rmoArg.getRequest().getDataAsInteger();

		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(handleId, true);
		ScfHandleResource handleResource = handle.getHandleResource(0);// クエリーハンドルを取得
		ScfSqlHandleResource sqlHandleResource = (ScfSqlHandleResource) handleResource;// クエリーハンドルと判断
		SqlResultSet rs = sqlHandleResource.getResultSet();
		rs.absolute(rowNumber);
		List row = new ArrayList();
		getRow(sqlHandleResource.getTableColumnList(), rs, row);
		rmoArg.getRespons().addData(row);
	}

	/**
	 * A session is opened for the named datasource before the query's type is checked. SQL text is
	 * used as given. A SqlSelectQuery is turned into SQL by the session's SqlContext, and its
	 * select columns are recorded on the task. Running the query is handed to generalListNew.
	 */
	public void generalList(RmiRmoArgument rmoArg) throws Exception {
		String datasourceName = rmoArg.getRequest().getDataAsString();
		Object sqlObj = rmoArg.getRequest().getData();

		DtsSession dtsSessionWk = DtsSessionFactoryManegaer.getInstance().createSession(datasourceName, this);
		// CharSequence accepts a String as well as other character sequences, whose toString()
		// becomes the query.
		if (CharSequence.class.isAssignableFrom(sqlObj.getClass())) {
			ScfQueryTask queryServerTask = ScfSqlUtil.createQueryTask(rmoArg, dtsSessionWk);
			queryServerTask.query = sqlObj.toString();
			ScfSqlUtil.generalListNew(queryServerTask, this);
		} else if (SqlSelectQuery.class.isAssignableFrom(sqlObj.getClass())) {
			ScfQueryTask queryServerTask = ScfSqlUtil.createQueryTask(rmoArg, dtsSessionWk);
			SqlSelectQuery selectQuery = (SqlSelectQuery) sqlObj;
			SqlContext sqlContextWk = dtsSessionWk.getSqlContext();
			queryServerTask.tableColumnNameList = selectQuery.getSelectColumnList();
			queryServerTask.query = sqlContextWk.buildSelectQuery(selectQuery);
			ScfSqlUtil.generalListNew(queryServerTask, this);
		} else {
			String msg = BcMessageCreator.getInstance()
					.bindMessage(Scf3Words.getInstance().MSG_オブジェクト_0_はサポート対象外です, sqlObj);
			throw new Exception(msg);
		}
	}

	/**
	 * An unknown datasource gets a null response item instead of an error. The connection manager
	 * must be a DtsConnectionManagerImpl.
	 */
	public void getDatasourceProperties(RmiRmoArgument rmoArg) throws Exception {
		String datasourceName = rmoArg.getRequest().getDataAsString();
		DtsSessionFactory sessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactory(datasourceName);
		if (sessionFactory == null) {
			rmoArg.getRespons().addData(null);
		} else {
			DtsConnectionManagerImpl connectionManager = (DtsConnectionManagerImpl) sessionFactory.getConnectionManager();
			Properties dtsProps = connectionManager.getDataSourceProperties();
			rmoArg.getRespons().addData(dtsProps);
		}
	}

	/**
	 * Adds three response items in order: the field map, the word map and the language code list.
	 * The datasource must be registered, because sessionFactory is used without a null check.
	 */
	public void getMmdFieldMap(RmiRmoArgument rmoArg) throws Exception {
		String datasourceName = rmoArg.getRequest().getDataAsString();
		BcLogUtil.debug("datasourceName=" + datasourceName);
		DtsSessionFactory sessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactory(datasourceName);
		rmoArg.getRespons().addData(sessionFactory.mmdFieldMap);

		DtsWordManagerImpl wordManager = (DtsWordManagerImpl) sessionFactory.wordManager;
		rmoArg.getRespons().addData(wordManager.wordMap);
		rmoArg.getRespons().addData(wordManager.langCodeList);
	}

	public void remakeSequenceTable(RmiRmoArgument rmoArg) throws Exception {
		// Uses the session supplied by the argument rather than opening one by datasource name.
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		OrmSequenceDAO.getInstance().conpareNumber(dtsSession, true);
	}

	///////////////////////////////////////////////////////////////////////
	// データーベース状態チェック　

	public void checkDatasource(RmiRmoArgument rmoArg) throws Exception {
		// データーベース接続設定をチェックする
		BcLogger logger = getLogger();
		// Checks every registered session factory in map order. An exception from one factory ends
		// the loop, so the remaining factories are not checked.
		for (Map.Entry<String, DtsSessionFactory> e : DtsSessionFactoryManegaer.getInstance().getSessionFactoryMap().entrySet()) {
			checkDatasource(e.getValue(), logger);
		}

	}

	/**
	 * Logs the factory name and JDBC URL at debug level, then runs the connection manager's
	 * validation with this object's logger.
	 */
	public String checkDatasource(DtsSessionFactory sessionFactory, BcLogger logger) throws Exception {
		StringBuilder sb = new StringBuilder();
		logger.debug("Session Factory Name=" + sessionFactory.getName());
		DtsConnectionManagerImpl connectionManagerImpl = (DtsConnectionManagerImpl) sessionFactory.getConnectionManager();
		logger.debug("URL=" + connectionManagerImpl.getJdbcUrl());
		connectionManagerImpl.validation(false, getLogger());
		return sb.toString();
	}

}
