/*
 * Holds the server state behind a query handle. That state is either a result set with its session
 * and columns set through setDBResource, or, for an asynchronous query, the ScfQueryTask and its
 * Future. close cancels the Future, then closes the result set and its statement, or else the
 * task's statement. In a finally it destroys whichever session is known, preferring the one set
 * directly.
 */
package jp.co.talrilia.scf3.server;

import java.util.List;
import java.util.concurrent.Future;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.scf.common.ScfHandleResource;
import jp.co.talrilia.sql.SqlResultSet;

/**
 * 検索結果を持つハンドル資源。クライアントは ScfDatabaseRMO.getNextRecord でここから行を読む。
 * 閉じると結果セット、ステートメント、セッションを閉じる。
 */
public class ScfSqlHandleResource implements ScfHandleResource {

	/** 結果を作っているタスク(非同期の検索のとき) */
	public ScfQueryTask queryTask;

	/** タスクの Future */
	public Future<?> future;

	/** 行の作り方(null なら列定義から値を取る) */
	public ScfSqlHandleResolver sqlHandleResolver;

	/** 読んだ行数 */
	public int rowCount;

	private DtsSession dtsSession;
	private SqlResultSet rs;
	private List<BcTableColumn> tableColumnList;

	public void setDBResource(DtsSession dtsSession, SqlResultSet rs, List<BcTableColumn> tableColumnList) {
		this.dtsSession = dtsSession;
		this.rs = rs;
		this.tableColumnList = tableColumnList;
	}

	public DtsSession getdtsSession() {
		return dtsSession;
	}

	public SqlResultSet getResultSet() {
		return rs;
	}

	public List<BcTableColumn> getTableColumnList() {
		return tableColumnList;
	}

	@Override
	public void close() throws Exception {
		if (future != null) {
			future.cancel(true);
		}
		try {
			if (rs != null) {
				rs.close();
				rs.getStatement().close();
			} else if (queryTask != null && queryTask.stmt != null) {
				queryTask.stmt.close();
			}
		} finally {
			// The directly set session comes first, then the task's session; because this runs in
			// finally, the session is released even when closing the result set or statement
			// throws.
			DtsSession session = dtsSession != null ? dtsSession : queryTask != null ? queryTask.dtsSession : null;
			if (session != null) {
				session.desturuct();
			}
		}
	}
}
