/*
 * Wraps a JDBC Statement handed out by an SqlConnection, so callers get back that SqlConnection
 * and receive query results as SqlResultSet. executeQuery reads the clock before the driver runs
 * the query and stores that time on the wrapper it returns, so the recorded span includes the
 * driver's execution. getResultSet wraps whatever the target holds after execute but sets no start
 * time. Every other Statement method passes straight to the target, so closing, batching, limits
 * and warnings behave exactly as the driver implements them.
 */
package jp.co.talrilia.sql;

import java.sql.*;

/**
 * SqlConnection が作るステートメントのラッパー。executeQuery は SqlResultSet を返し、実行時間を記録する。
 */
public class SqlStatement implements Statement {

	/** 実際のステートメント */
	private final Statement target;
	/** 作成元の接続 */
	private final SqlConnection connection;

	/**
	 * Both references are kept as given; getConnection reports this connection rather than the
	 * driver's, so callers stay within the wrapper types.
	 */
	public SqlStatement(SqlConnection connection, Statement target) {
		this.connection = connection;
		this.target = target;
	}

	/** 作成元の SqlConnection */
	@Override public SqlConnection getConnection() {
		return connection;
	}

	/** 検索を実行し、開始・終了時刻を持つ SqlResultSet を返す */
	@Override public SqlResultSet executeQuery(String sql) throws SQLException {
		// The time is taken before target.executeQuery so the start time covers the driver
		// executing the query, not only the later row reads.
		long startTime = System.currentTimeMillis();
		SqlResultSet rs = new SqlResultSet(target.executeQuery(sql), this);
		// startTime is set after construction here only; wrappers made by getResultSet never have
		// this field assigned.
		rs.startTime = startTime;
		return rs;
	}

	@Override public SqlResultSet getResultSet() throws SQLException {
		ResultSet rs = target.getResultSet();
		// JDBC returns null when the current result is an update count or there are no more
		// results, and that null is passed on unwrapped.
		return rs == null ? null : new SqlResultSet(rs, this);
	}

	// ===== 以下は実際のステートメントへの委譲 =====
	@Override public void addBatch(String p0) throws SQLException { target.addBatch(p0); }
	@Override public void cancel() throws SQLException { target.cancel(); }
	@Override public void clearBatch() throws SQLException { target.clearBatch(); }
	@Override public void clearWarnings() throws SQLException { target.clearWarnings(); }
	/**
	 * Only the target is closed; under JDBC rules that also closes the target's current result
	 * set.
	 */
	@Override public void close() throws SQLException { target.close(); }
	@Override public void closeOnCompletion() throws SQLException { target.closeOnCompletion(); }
	@Override public boolean execute(String p0, int[] p1) throws SQLException { return target.execute(p0, p1); }
	@Override public boolean execute(String p0, String[] p1) throws SQLException { return target.execute(p0, p1); }
	@Override public boolean execute(String p0, int p1) throws SQLException { return target.execute(p0, p1); }
	@Override public boolean execute(String p0) throws SQLException { return target.execute(p0); }
	@Override public int[] executeBatch() throws SQLException { return target.executeBatch(); }
	@Override public int executeUpdate(String p0, int[] p1) throws SQLException { return target.executeUpdate(p0, p1); }
	@Override public int executeUpdate(String p0, String[] p1) throws SQLException { return target.executeUpdate(p0, p1); }
	@Override public int executeUpdate(String p0, int p1) throws SQLException { return target.executeUpdate(p0, p1); }
	@Override public int executeUpdate(String p0) throws SQLException { return target.executeUpdate(p0); }
	@Override public int getFetchDirection() throws SQLException { return target.getFetchDirection(); }
	@Override public int getFetchSize() throws SQLException { return target.getFetchSize(); }
	/**
	 * Unlike executeQuery and getResultSet, generated keys come back as the driver's own
	 * ResultSet, not an SqlResultSet.
	 */
	@Override public ResultSet getGeneratedKeys() throws SQLException { return target.getGeneratedKeys(); }
	@Override public int getMaxFieldSize() throws SQLException { return target.getMaxFieldSize(); }
	@Override public int getMaxRows() throws SQLException { return target.getMaxRows(); }
	@Override public boolean getMoreResults() throws SQLException { return target.getMoreResults(); }
	@Override public boolean getMoreResults(int p0) throws SQLException { return target.getMoreResults(p0); }
	@Override public int getQueryTimeout() throws SQLException { return target.getQueryTimeout(); }
	@Override public int getResultSetConcurrency() throws SQLException { return target.getResultSetConcurrency(); }
	@Override public int getResultSetHoldability() throws SQLException { return target.getResultSetHoldability(); }
	@Override public int getResultSetType() throws SQLException { return target.getResultSetType(); }
	@Override public int getUpdateCount() throws SQLException { return target.getUpdateCount(); }
	@Override public SQLWarning getWarnings() throws SQLException { return target.getWarnings(); }
	@Override public boolean isCloseOnCompletion() throws SQLException { return target.isCloseOnCompletion(); }
	@Override public boolean isClosed() throws SQLException { return target.isClosed(); }
	@Override public boolean isPoolable() throws SQLException { return target.isPoolable(); }
	@Override public boolean isWrapperFor(Class<?> p0) throws SQLException { return target.isWrapperFor(p0); }
	@Override public void setCursorName(String p0) throws SQLException { target.setCursorName(p0); }
	@Override public void setEscapeProcessing(boolean p0) throws SQLException { target.setEscapeProcessing(p0); }
	@Override public void setFetchDirection(int p0) throws SQLException { target.setFetchDirection(p0); }
	@Override public void setFetchSize(int p0) throws SQLException { target.setFetchSize(p0); }
	@Override public void setMaxFieldSize(int p0) throws SQLException { target.setMaxFieldSize(p0); }
	@Override public void setMaxRows(int p0) throws SQLException { target.setMaxRows(p0); }
	@Override public void setPoolable(boolean p0) throws SQLException { target.setPoolable(p0); }
	@Override public void setQueryTimeout(int p0) throws SQLException { target.setQueryTimeout(p0); }
	/**
	 * unwrap and isWrapperFor are answered by the target, so they describe the driver's statement
	 * rather than this wrapper class.
	 */
	@Override public <T> T unwrap(Class<T> p0) throws SQLException { return target.unwrap(p0); }
}
