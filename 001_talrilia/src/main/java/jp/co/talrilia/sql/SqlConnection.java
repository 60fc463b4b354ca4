/*
 * Wraps a physical JDBC connection together with the borrowing state that a pool reads. lend()
 * records an owner, a timeout and a start time, and returned() clears the owner and the start time
 * again. getLendingTimeoutTime turns these into a deadline. close() hands the wrapper back to the
 * connection manager if there is one and otherwise closes the physical connection. The three
 * createStatement overloads wrap their results in SqlStatement; all other JDBC calls go unchanged
 * to the target.
 */
package jp.co.talrilia.sql;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * プールから貸し出すJDBC接続のラッパー。
 * SQLの方言 (SqlContext) と貸出情報 (所有者、貸出開始、貸出タイムアウト) を持ち、close() で接続をプールへ返す。
 */
public class SqlConnection implements Connection {

	/** 実際の接続 */
	private final Connection target;
	/** 返却先のプール (無ければ close() で実際に閉じる) */
	private final DtsConnectionManagerImpl connectionManager;
	/** 接続先の方言 */
	private final SqlContext sqlContext;
	/** 接続した時刻 (ms) */
	private final Long createTime = Long.valueOf(System.currentTimeMillis());
	/** 貸出開始時刻 (ms)。待機中は Long.MAX_VALUE */
	private Long lendingStartTime = Long.valueOf(Long.MAX_VALUE);
	/** 貸出タイムアウト (ms)。0以下はタイムアウトなし */
	private long lendingTimeout;
	/** 最後にプールへ返った時刻 (ms) */
	private long idleStartTime = System.currentTimeMillis();
	/** 借り手 */
	private Object owner;

	/**
	 * A null connectionManager makes close() end the physical connection. The timestamps start at
	 * construction time, so a new connection counts as idle from the moment it is created.
	 */
	public SqlConnection(Connection target, DtsConnectionManagerImpl connectionManager, SqlContext sqlContext) {
		this.target = target;
		this.connectionManager = connectionManager;
		this.sqlContext = sqlContext;
	}

	/** 接続先の方言 */
	public SqlContext getSqlContext() {
		return sqlContext;
	}

	/**
	 * Set once when the wrapper is built and never changed, so callers can use it to measure the
	 * connection's age.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * Holds Long.MAX_VALUE while the connection is not lent. That sentinel is how
	 * getLendingTimeoutTime tells an idle connection from a borrowed one.
	 */
	public Long getLendingStartTime() {
		return lendingStartTime;
	}

	public long getLendingTimeout() {
		return lendingTimeout;
	}

	/**
	 * 貸出タイムアウトを設定する。0以下 (-1) にするとタイムアウトの監視から外れる。
	 */
	public void setLendingTimeout(long lendingTimeout) {
		this.lendingTimeout = lendingTimeout;
	}

	/** 貸出タイムアウトになる時刻 (ms)。待機中またはタイムアウトなしは Long.MAX_VALUE */
	public Long getLendingTimeoutTime() {
		// Both cases yield Long.MAX_VALUE, so when deadlines are compared, an idle connection or
		// one with no timeout always sorts after every real deadline.
		if (lendingTimeout <= 0 || lendingStartTime.longValue() == Long.MAX_VALUE) {
			return Long.valueOf(Long.MAX_VALUE);
		}
		// Worked example: lent at 1000 ms with a 500 ms timeout gives a deadline of 1500. The
		// timeout field is read on every call, so a setLendingTimeout made during a lend moves the
		// deadline.
		return Long.valueOf(lendingStartTime.longValue() + lendingTimeout);
	}

	public Object getOwner() {
		return owner;
	}

	/** 貸し出すときにプールが呼ぶ */
	public void lend(Object owner, long lendingTimeout) {
		// Replaces any timeout set earlier with setLendingTimeout. Passing 0 or less lends the
		// connection with no deadline.
		this.owner = owner;
		this.lendingTimeout = lendingTimeout;
		// The start time is set last, together with owner and timeout. Until it is set,
		// getLendingTimeoutTime still treats the connection as idle.
		this.lendingStartTime = Long.valueOf(System.currentTimeMillis());
	}

	/** 返却されたときにプールが呼ぶ */
	public void returned() {
		// Resetting the start time to the sentinel makes getLendingTimeoutTime report no deadline.
		// lendingTimeout is left as it is, and the next lend() overwrites it.
		this.owner = null;
		this.lendingStartTime = Long.valueOf(Long.MAX_VALUE);
		// Restarts the idle clock, so getIdleStartTime measures time since the latest return and
		// not since creation.
		this.idleStartTime = System.currentTimeMillis();
	}

	/** 待機を始めた時刻 (ms) */
	public long getIdleStartTime() {
		return idleStartTime;
	}

	/** 実際の接続を閉じる */
	public void closePhysically() throws SQLException {
		// Bypasses the manager. A maintainer must call this rather than close() to end the
		// connection for real when a pool is set.
		target.close();
	}

	/** プールへ返す。プールが無ければ実際に閉じる。 */
	@Override public void close() throws SQLException {
		if (connectionManager == null) {
			target.close();
		} else {
			// The manager receives this wrapper, not the target, so it can read the lending
			// fields. The physical connection stays open, which means isClosed() keeps answering
			// for the target.
			connectionManager.release(this);
		}
	}

	/**
	 * Each statement wraps the driver's statement and gets this wrapper as its connection, so code
	 * that goes through the statement gets back to the pooled wrapper.
	 */
	@Override public SqlStatement createStatement() throws SQLException {
		return new SqlStatement(this, target.createStatement());
	}

	@Override public SqlStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return new SqlStatement(this, target.createStatement(resultSetType, resultSetConcurrency));
	}

	@Override public SqlStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new SqlStatement(this, target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	// ===== 以下は実際の接続への委譲 =====
	@Override public void abort(Executor p0) throws SQLException { target.abort(p0); }
	/**
	 * From here on, calls pass straight to target with the same arguments, and any SQLException
	 * reaches the caller unchanged.
	 */
	@Override public void clearWarnings() throws SQLException { target.clearWarnings(); }
	@Override public void commit() throws SQLException { target.commit(); }
	@Override public Array createArrayOf(String p0, Object[] p1) throws SQLException { return target.createArrayOf(p0, p1); }
	@Override public Blob createBlob() throws SQLException { return target.createBlob(); }
	@Override public Clob createClob() throws SQLException { return target.createClob(); }
	@Override public NClob createNClob() throws SQLException { return target.createNClob(); }
	@Override public SQLXML createSQLXML() throws SQLException { return target.createSQLXML(); }
	@Override public Struct createStruct(String p0, Object[] p1) throws SQLException { return target.createStruct(p0, p1); }
	@Override public boolean getAutoCommit() throws SQLException { return target.getAutoCommit(); }
	@Override public String getCatalog() throws SQLException { return target.getCatalog(); }
	@Override public Properties getClientInfo() throws SQLException { return target.getClientInfo(); }
	@Override public String getClientInfo(String p0) throws SQLException { return target.getClientInfo(p0); }
	@Override public int getHoldability() throws SQLException { return target.getHoldability(); }
	@Override public DatabaseMetaData getMetaData() throws SQLException { return target.getMetaData(); }
	@Override public int getNetworkTimeout() throws SQLException { return target.getNetworkTimeout(); }
	@Override public String getSchema() throws SQLException { return target.getSchema(); }
	@Override public int getTransactionIsolation() throws SQLException { return target.getTransactionIsolation(); }
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { return target.getTypeMap(); }
	@Override public SQLWarning getWarnings() throws SQLException { return target.getWarnings(); }
	/**
	 * Reports the physical connection's state, not whether the wrapper has been given back to the
	 * pool.
	 */
	@Override public boolean isClosed() throws SQLException { return target.isClosed(); }
	@Override public boolean isReadOnly() throws SQLException { return target.isReadOnly(); }
	@Override public boolean isValid(int p0) throws SQLException { return target.isValid(p0); }
	@Override public boolean isWrapperFor(Class<?> p0) throws SQLException { return target.isWrapperFor(p0); }
	@Override public String nativeSQL(String p0) throws SQLException { return target.nativeSQL(p0); }
	@Override public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException { return target.prepareCall(p0, p1, p2, p3); }
	@Override public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException { return target.prepareCall(p0, p1, p2); }
	/**
	 * Unlike createStatement, prepareCall and prepareStatement return the driver's own objects
	 * without a SqlStatement wrapper.
	 */
	@Override public CallableStatement prepareCall(String p0) throws SQLException { return target.prepareCall(p0); }
	@Override public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException { return target.prepareStatement(p0, p1); }
	@Override public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException { return target.prepareStatement(p0, p1); }
	@Override public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException { return target.prepareStatement(p0, p1, p2, p3); }
	@Override public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException { return target.prepareStatement(p0, p1, p2); }
	@Override public PreparedStatement prepareStatement(String p0, int p1) throws SQLException { return target.prepareStatement(p0, p1); }
	@Override public PreparedStatement prepareStatement(String p0) throws SQLException { return target.prepareStatement(p0); }
	@Override public void releaseSavepoint(Savepoint p0) throws SQLException { target.releaseSavepoint(p0); }
	@Override public void rollback() throws SQLException { target.rollback(); }
	@Override public void rollback(Savepoint p0) throws SQLException { target.rollback(p0); }
	@Override public void setAutoCommit(boolean p0) throws SQLException { target.setAutoCommit(p0); }
	@Override public void setCatalog(String p0) throws SQLException { target.setCatalog(p0); }
	@Override public void setClientInfo(String p0, String p1) throws SQLClientInfoException { target.setClientInfo(p0, p1); }
	@Override public void setClientInfo(Properties p0) throws SQLClientInfoException { target.setClientInfo(p0); }
	@Override public void setHoldability(int p0) throws SQLException { target.setHoldability(p0); }
	@Override public void setNetworkTimeout(Executor p0, int p1) throws SQLException { target.setNetworkTimeout(p0, p1); }
	@Override public void setReadOnly(boolean p0) throws SQLException { target.setReadOnly(p0); }
	@Override public Savepoint setSavepoint() throws SQLException { return target.setSavepoint(); }
	@Override public Savepoint setSavepoint(String p0) throws SQLException { return target.setSavepoint(p0); }
	@Override public void setSchema(String p0) throws SQLException { target.setSchema(p0); }
	@Override public void setTransactionIsolation(int p0) throws SQLException { target.setTransactionIsolation(p0); }
	@Override public void setTypeMap(Map<String, Class<?>> p0) throws SQLException { target.setTypeMap(p0); }
	/**
	 * Unwrapping is answered by the target alone, so this wrapper class is not among the types it
	 * can return.
	 */
	@Override public <T> T unwrap(Class<T> p0) throws SQLException { return target.unwrap(p0); }
}
