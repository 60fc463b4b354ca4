/*
 * Static helpers that turn an RMI request argument into server-side result handles registered with
 * the server container's handle manager. The synchronous paths open a scrollable statement on a
 * data-source session and run SQL, given as text or built from a select-query model. They derive
 * column descriptions from the result metadata and wrap session, result set and columns in a
 * handle resource. They then write the success flag, handle id, columns, table context and, when
 * scrolling is supported, a row count into the response. The generalListNew variants instead
 * submit a query or table-model task to an executor and put only the handle id in the response,
 * leaving the task to fill the handle.
 */
package jp.co.talrilia.scf3.rmo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.EtcRsmdSupplement;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.scf.common.ScfHandleImpl;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.scf2.server.ScfTableHandleResource;
import jp.co.talrilia.scf3.server.ScfQueryTask;
import jp.co.talrilia.scf3.server.ScfSqlHandleResolver;
import jp.co.talrilia.scf3.server.ScfSqlHandleResource;
import jp.co.talrilia.scf3.server.ScfTableModelTask;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * Only static members and a private constructor, so the class is never instantiated.
 */
public class ScfSqlUtil {

	private ScfSqlUtil() {
	}

	/**
	 * Returns a bare handle with only its owner set; callers add timeout and resources before
	 * registering it with the handle manager.
	 */
	public static ScfHandleImpl cretaeHandle(Object owner) throws Exception {
		ScfHandleImpl handle = new ScfHandleImpl();
		handle.setOwner(owner);
		return handle;
	}

	/**
	 * The scrollable statement is created first, so if that throws, none of the task's fields are
	 * assigned; the locale always comes from the session, and rsmdSupplement may be null.
	 */
	public static void setQueryTaskField(ScfQueryTask queryTask, RmiRmoArgument rmoArg, DtsSession dtsSession, DtsWordManager wordManager, EtcRsmdSupplement rsmdSupplement) throws Exception {
		queryTask.stmt = dtsSession.getSqlContext().createStatementForScroll(dtsSession.getConnection());
		queryTask.rmoArg = rmoArg;
		queryTask.dtsSession = dtsSession;
		queryTask.locale = dtsSession.getLocale();
		queryTask.wordManager = wordManager;
		queryTask.rsmdSupplement = rsmdSupplement;
	}

	/**
	 * Opens a new session from the argument and reuses its factory's word manager, with no
	 * metadata supplement.
	 */
	public static void setQueryTaskField(ScfQueryTask queryTask, RmiRmoArgument rmoArg) throws Exception {
		DtsSession dtsSession = rmoArg.createDtsSession();
		DtsWordManager wordManager = dtsSession.getSessionFactory().wordManager;
		setQueryTaskField(queryTask, rmoArg, dtsSession, wordManager, null);
	}

	public static ScfQueryTask createQueryTask(RmiRmoArgument rmoArg, DtsSession dtsSession, EtcRsmdSupplement rsmdSupplement) throws Exception {
		ScfQueryTask queryTask = new ScfQueryTask();
		DtsSessionFactory dtsSessionFactory = dtsSession.getSessionFactory();
		DtsWordManager wordManager = dtsSessionFactory.wordManager;
		setQueryTaskField(queryTask, rmoArg, dtsSession, wordManager, rsmdSupplement);
		return queryTask;
	}

	public static ScfQueryTask createQueryTask(RmiRmoArgument rmoArg, DtsSession dtsSession) throws Exception {
		return createQueryTask(rmoArg, dtsSession, null);
	}

	/**
	 * Each call creates a fresh session from the argument rather than reusing one.
	 */
	public static ScfQueryTask createQueryTask(RmiRmoArgument rmoArg) throws Exception {
		return createQueryTask(rmoArg, rmoArg.createDtsSession());
	}

	/**
	 * The handle is given to the task and registered before submission, so the running task can
	 * reach it and the returned id already resolves on the server. The timeout is the connection's
	 * lending timeout; the result data arrives later through the handle, since the response
	 * carries only the id.
	 */
	public static void generalListNew(ScfQueryTask queryTask, Object owner) throws Exception {
		ScfSqlHandleResource sqlHandleResource = new ScfSqlHandleResource();
		sqlHandleResource.queryTask = queryTask;
		ScfHandleImpl handle = cretaeHandle(owner);
		handle.setTimeout(queryTask.dtsSession.getConnection().getLendingTimeout());
		handle.addHandleResource(sqlHandleResource);
		queryTask.setHandle(handle);
		ScfServerContainer.getInstance().getHandleManager().addHandle(handle);
		ExecutorService executorService = Executors.newCachedThreadPool();
		sqlHandleResource.future = executorService.submit(queryTask);
		RmiRespons rmiRes = queryTask.rmoArg.getRespons();
		rmiRes.putData("hId", handle.getHandleId());
	}

	/**
	 * Unlike the query-task form, no timeout is set and the task is stored as the resource's
	 * tmpObject; the task must already have rmoArg set, because its response receives the handle
	 * id.
	 */
	public static void generalListNew(ScfTableModelTask tableModelTask, Object owner) throws Exception {
		ScfTableHandleResource tableHandleResource = new ScfTableHandleResource();
		tableHandleResource.tmpObject = tableModelTask;
		ScfHandleImpl handle = cretaeHandle(owner);
		tableModelTask.setHandle(handle);
		handle.addHandleResource(tableHandleResource);
		ScfServerContainer.getInstance().getHandleManager().addHandle(handle);
		ExecutorService executorService = Executors.newCachedThreadPool();
		tableHandleResource.future = executorService.submit(tableModelTask);
		RmiRespons rmiRes = tableModelTask.rmoArg.getRespons();
		rmiRes.putData("hId", handle.getHandleId());
	}

	/**
	 * Key Integer 0 carries the success flag, separate from the string keys used for the other
	 * data.
	 */
	public static void setOk(RmiRespons rmiRes, boolean bool) throws Exception {
		rmiRes.putData(new Integer(0), Boolean.valueOf(bool));
	}

	/**
	 * Always marks success and stores the handle id, columns and table context under the keys hId,
	 * tableColumnList and tb_ctx.
	 */
	public static void setRespons(RmiRespons rmiRes, ScfHandle handle, List<BcTableColumn> tableColumnList, BcTableContext tableContext) throws Exception {
		setOk(rmiRes, true);
		rmiRes.putData("hId", handle.getHandleId());
		rmiRes.putData("tableColumnList", tableColumnList);
		rmiRes.putData("tb_ctx", tableContext);
	}

	/**
	 * After the basic response, it adds the row count and sets tableContext.elapsedTime to the
	 * result set's end time minus its start time, for example 1500 minus 1200 gives 300 in the
	 * result set's own units.
	 */
	public static void setRespons(SqlContext sqlContext, RmiRespons rmiRes, ScfHandle handle, List<BcTableColumn> tableColumnList, BcTableContext tableContext, SqlResultSet rs)
		throws Exception {

		setRespons(rmiRes, handle, tableColumnList, tableContext);

		// The count comes from moving to the last row and reading its row number, e.g. 25 for 25
		// rows; beforeFirst then rewinds so the handle later reads from the first row. Without
		// scroll support, tb_rs is never written.
		if (sqlContext.isSupported(SqlContext.Function.resultSetScroll)) {
			// Scrollable
			rs.last();
			int rowCownt = rs.getRow();
			rmiRes.putData("tb_rs", rowCownt);
			rs.beforeFirst();
		}
		// レコード取得時間を設定
		tableContext.elapsedTime = rs.getEndTime() - rs.getStartTime();
	}

	/**
	 * Object を指定して Respons を生成するメソッド
	 */
	public static void setRespons(RmiRespons rmiRes, ScfHandle handle, Object result) throws Exception {
		// The object goes under the tableColumnList key, so the client reads it from the same slot
		// as a column list.
		setOk(rmiRes, true);
		rmiRes.putData("hId", handle.getHandleId());
		rmiRes.putData("tableColumnList", result);
	}

	/**
	 * The handle's owner is the request's agent and its timeout is the lending timeout of the
	 * connection behind the result set's statement; registration happens before the response is
	 * filled, so the returned id is already live.
	 */
	public static void setRespons(DtsSession dtsSession, SqlResultSet rs, List<BcTableColumn> tableColumnList, BcTableContext tableContext, RmiRmoArgument rmoArg) throws Exception {
		ScfSqlHandleResource sqlHandleResource = new ScfSqlHandleResource();
		sqlHandleResource.setDBResource(dtsSession, rs, tableColumnList);
		ScfHandleImpl handle = cretaeHandle(rmoArg.getAgent());
		handle.setTimeout(rs.getStatement().getConnection().getLendingTimeout());
		handle.addHandleResource(sqlHandleResource);
		ScfServerContainer.getInstance().getHandleManager().addHandle(handle);
		setRespons(dtsSession.getSqlContext(), rmoArg.getRespons(), handle, tableColumnList, tableContext, rs);
	}

	/**
	 * Uses a new, empty table context.
	 */
	public static void setRespons(DtsSession dtsSession, SqlResultSet rs, List<BcTableColumn> tableColumnList, RmiRmoArgument rmoArg) throws Exception {
		setRespons(dtsSession, rs, tableColumnList, new BcTableContext(), rmoArg);
	}

	/**
	 * 引数の query を基に、 ResultSet から BcTableColumn の List を生成するメソッド
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, String query, Map<String, MmdField> mmdFieldMap, DtsWordManager wordManager, Locale locale, List<String> tableColumnNameList, BcTableContext tableContext) throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		// The statement is created outside the try, so it is closed only when execution, column
		// derivation or response setup throws; on success the result set stays with the registered
		// handle resource.
		SqlStatement stmt = sqlContext.createStatementForScroll(dtsSession.getConnection());
		try {
			SqlResultSet rs = stmt.executeQuery(query);
			// Column descriptions merge the result metadata with the field map, word manager and
			// locale; tableColumnNameList may be null, as the shorter overloads pass.
			List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(rs.getMetaData(), mmdFieldMap, wordManager, null, locale, tableColumnNameList);
			setRespons(dtsSession, rs, tableColumnList, tableContext, rmoArg);
		} catch (Exception ex) {
			stmt.close();
			throw ex;
		}
	}

	/**
	 * 引数の query を基に、 ResultSet から BcTableColumn の List を生成するメソッド
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, String query, List<String> tableColumnNameList, BcTableContext tableContext) throws Exception {
		// The field map and word manager come from the session's factory, and the locale from the
		// session itself.
		Map<String, MmdField> mmdFieldMap = dtsSession.getSessionFactory().mmdFieldMap;
		DtsWordManager wordManager = dtsSession.getSessionFactory().wordManager;
		generalList(rmoArg, dtsSession, query, mmdFieldMap, wordManager, dtsSession.getLocale(), tableColumnNameList, tableContext);
	}

	/**
	 * Passes a null column-name list.
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, String query, BcTableContext tableContext) throws Exception {
		generalList(rmoArg, dtsSession, query, null, tableContext);
	}

	/**
	 * SelectQueryを基にBcTableColumnのListを生成するメソッド
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, SqlSelectQuery selectQuery, BcTableContext tableContext) throws Exception {
		// The select model is rendered to SQL text by the session's SQL context, and its
		// select-column list becomes the column-name list.
		SqlContext sqlContext = dtsSession.getSqlContext();
		String query = sqlContext.buildSelectQuery(selectQuery);
		generalList(rmoArg, dtsSession, query, selectQuery.getSelectColumnList(), tableContext);
	}

	/**
	 * The table context takes its title from the FROM clause and its table name from the main
	 * table, and carries the given condition list unchanged.
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, SqlSelectQuery selectQuery, List conditionList) throws Exception {
		BcTableContext tableContext = new BcTableContext();
		tableContext.title = selectQuery.getFromClause();
		tableContext.tableName = selectQuery.getMainTableName();
		tableContext.setConditionList(conditionList);
		generalList(rmoArg, dtsSession, selectQuery, tableContext);
	}

	/**
	 * Uses an empty condition list.
	 */
	public static void generalList(RmiRmoArgument rmoArg, DtsSession dtsSession, SqlSelectQuery selectQuery) throws Exception {
		generalList(rmoArg, dtsSession, selectQuery, new ArrayList());
	}

	/**
	 * query を基にしたListを生成する (dtsSession なし)
	 */
	public static void generalList(RmiRmoArgument rmoArg, String query, BcTableContext tableContext) throws Exception {
		// Opens a new session from the argument for this one query.
		DtsSession dtsSession = rmoArg.createDtsSession();
		dtsSession.getSqlContext();
		generalList(rmoArg, dtsSession, query, null, tableContext);
	}

	/**
	 * SelectQueryを基にBcTableColumnのListを生成するメソッド
	 */
	public static void generalList(RmiRmoArgument rmoArg, SqlSelectQuery selectQuery) throws Exception {
		DtsSession dtsSession = rmoArg.createDtsSession();
		generalList(rmoArg, dtsSession, selectQuery);
	}

	/**
	 * Only rmoArg is set; generalListNew for a table-model task needs it, since it writes the
	 * handle id to rmoArg's response.
	 */
	public static void setTableModelTaskField(ScfTableModelTask tableModelTask, RmiRmoArgument rmoArg) throws Exception {
		tableModelTask.rmoArg = rmoArg;
	}

	/**
	 * 引数の ResultSet を基に、 BcTableColumn を生成し、その BcTableColumn と 取得したデータの格納場所 となる Handle を RMIRespons に追加するメソッド
	 */
	public static void setResponsForResolver(RmiRmoArgument rmoArg, DtsSession dtsSession, SqlResultSet rs, List<BcTableColumn> tableColumnList, ScfSqlHandleResolver sqlHandleResolver)
		throws Exception {
		// Same sequence as the table-context form of setRespons, except the resource also carries
		// the resolver and the response always gets a new, empty table context.
		ScfSqlHandleResource sqlHandleResource = new ScfSqlHandleResource();
		sqlHandleResource.setDBResource(dtsSession, rs, tableColumnList);
		sqlHandleResource.sqlHandleResolver = sqlHandleResolver;
		ScfHandleImpl handle = cretaeHandle(rmoArg.getAgent());
		handle.setTimeout(rs.getStatement().getConnection().getLendingTimeout());
		handle.addHandleResource(sqlHandleResource);
		ScfServerContainer.getInstance().getHandleManager().addHandle(handle);
		setRespons(dtsSession.getSqlContext(), rmoArg.getRespons(), handle, tableColumnList, new BcTableContext(), rs);
	}

	/**
	 * Delegates; in the delegate the handle's owner is taken from rmoArg.getAgent().
	 */
	public static void setResponsForResolver(RmiRmoArgument rmoArg, DtsSession dtsSession, SqlResultSet rs, List<BcTableColumn> tableColumnList, ScfSqlHandleResolver sqlHandleResolver, Object owner) throws Exception {
		setResponsForResolver(rmoArg, dtsSession, rs, tableColumnList, sqlHandleResolver);
	}

	public static void setResponsForResolver(RmiRmoArgument rmoArg, SqlResultSet rs, List<BcTableColumn> tableColumnList, ScfSqlHandleResolver sqlHandleResolver, Object owner) throws Exception {
		// The session is created from the argument's session factory with the given owner.
		DtsSession dtsSession = rmoArg.getSessionFactory().createSession(owner);
		setResponsForResolver(rmoArg, dtsSession, rs, tableColumnList, sqlHandleResolver);
	}

	/**
	 * 引数の query を基に、 ResultSet から BcTableColumn の List を生成し、その List から 取得したデータの格納場所 となる Handle を生成して Respons にセットするメソッド
	 */
	public static void setResponsForResolver(RmiRmoArgument rmoArg, DtsSession dtsSession, String sql, List<String> columnNameList, ScfSqlHandleResolver sqlHandleResolver, Object owner) throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		// As in generalList, the statement is closed only if execution, column derivation or
		// response setup throws; otherwise the result set is handed to the handle resource.
		SqlStatement stmt = sqlContext.createStatementForScroll(dtsSession.getConnection());
		try {
			SqlResultSet rs = stmt.executeQuery(sql);
			List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), columnNameList);
			setResponsForResolver(rmoArg, dtsSession, rs, tableColumnList, sqlHandleResolver, owner);
		} catch (Exception ex) {
			stmt.close();
			throw ex;
		}
	}

	/**
	 * 引数の SelectQuery を基に、 ResultSet から BcTableColumn の List を生成し、その List から 取得したデータの格納場所 となる Handle を生成して Respons にセットするメソッド
	 */
	public static void setResponsForResolver(RmiRmoArgument rmoArg, SqlSelectQuery selectQuery, ScfSqlHandleResolver sqlHandleResolver, Object owner) throws Exception {
		// The session created here is used only to render the query text; execution runs on the
		// session that rmoArg.getDtsSession(owner) returns, and the select-column list supplies
		// the column names.
		DtsSession dtsSession = rmoArg.getSessionFactory().createSession(owner);
		String query = dtsSession.getSqlContext().buildSelectQuery(selectQuery);
		setResponsForResolver(rmoArg, rmoArg.getDtsSession(owner), query, selectQuery.getSelectColumnList(), sqlHandleResolver, owner);
	}
}
