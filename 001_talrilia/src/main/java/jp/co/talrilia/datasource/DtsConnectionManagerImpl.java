/*
 * Pools JDBC connections for one driver, URL and property set. getConnection takes the most
 * recently returned idle connection, checks it with isValid only if it has idled at least
 * validationInterval, and otherwise opens a new one. Each lent connection stays in lendingQueue
 * until SqlConnection.close() calls release, which rolls it back and parks it at the head of
 * idlingQueue, or closes it once maxIdle is reached. The first physical connection detects the
 * database product and fixes the shared SqlContext. validation drops broken idle connections, tops
 * up to minIdle and reports or closes overdue loans.
 */
package jp.co.talrilia.datasource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;

import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 接続プール。返された接続は最大待機数 (maxIdle) まで待機キューに置いて再利用する。
 * 待機が検証間隔 (validationInterval) を超えた接続は貸し出す前に生きているか確かめる。
 */
public class DtsConnectionManagerImpl implements DtsConnectionManager {

	/** 検証で応答を待つ秒数 */
	private static final int VALID_TIMEOUT_SEC = 5;

	/**
	 * Set by setup; connect reads them for every new physical connection, so setup must run before
	 * any connection is requested.
	 */
	private Driver driver;
	private String jdbcUrl;
	private Properties dataSourceProperties;
	/** 接続先の方言 (最初の接続で判定) */
	private volatile SqlContext sqlContext;

	/** 最小待機数 */
	private int minIdle = 0;
	/** 最大待機数 */
	private int maxIdle = 8;
	/** 貸出タイムアウト (ms、0以下はなし) */
	private long lendingTimeout = 0;
	/** 待機中の接続を貸し出す前に検証するまでの待機時間 (ms) */
	private long validationInterval = 60_000;

	/** 待機中の接続 */
	private final Deque<SqlConnection> idlingQueue = new ConcurrentLinkedDeque<SqlConnection>();
	/** 貸出中の接続 */
	private final Deque<SqlConnection> lendingQueue = new ConcurrentLinkedDeque<SqlConnection>();

	@Override
	public void setup(Driver driver, String jdbcUrl, Properties dataSourceProperties) throws Exception {
		// Only stores the values; no connection is opened until getConnection or getSqlContext.
		this.driver = driver;
		this.jdbcUrl = jdbcUrl;
		this.dataSourceProperties = dataSourceProperties;
	}

	@Override
	public SqlContext getSqlContext(Object owner) throws Exception {
		// Borrowing and returning a connection at once makes connect() run the product detection;
		// every pooled connection came from a connect that already set sqlContext.
		if (sqlContext == null) {
			getConnection(owner).close();
		}
		return sqlContext;
	}

	/** 新しい接続を作る。最初の接続で製品を判定する */
	private SqlConnection connect() throws Exception {
		// Driver.connect returns null when the driver does not handle this URL, which is turned
		// into an SQLException here.
		Connection conn = driver.connect(jdbcUrl, dataSourceProperties);
		if (conn == null) {
			throw new SQLException("The driver does not accept the URL. url=" + jdbcUrl);
		}
		try {
			// Auto-commit is off on every pooled connection, so work is kept only by an explicit
			// commit; release rolls back whatever is left.
			conn.setAutoCommit(false);
			// Detection runs only while sqlContext is still null; later connections reuse the
			// stored context.
			if (sqlContext == null) {
				String productName = conn.getMetaData().getDatabaseProductName();
				SqlConstants.DatabaseProduct product = SqlConstants.DatabaseProduct.getByShortName(productName);
				if (product == null) {
					throw new Exception("Not supported database. productName=" + productName);
				}
				sqlContext = product.createSqlContext();
			}
		} catch (Exception ex) {
			// Closing here keeps a connection that failed setup or detection from staying open
			// while the exception propagates.
			conn.close();
			throw ex;
		}
		return new SqlConnection(conn, this, sqlContext);
	}

	@Override
	public SqlConnection getConnection(Object owner) throws Exception {
		SqlConnection sqlConn;
		// release pushes at the head, so pollFirst takes the most recently returned connection.
		// One idle for less than validationInterval (60 000 ms by default) is used without a round
		// trip; one idle longer is checked with isValid and closed if it fails, and the loop tries
		// the next. Example: returned 30 s ago, lent at once; returned 90 s ago, validated first.
		while ((sqlConn = idlingQueue.pollFirst()) != null) {
			if (System.currentTimeMillis() - sqlConn.getIdleStartTime() < validationInterval
					|| sqlConn.isValid(VALID_TIMEOUT_SEC)) {
				break;
			}
			closeQuietly(sqlConn);
		}
		// Reached with an empty pool or when every idle connection failed validation: a new
		// physical connection is opened.
		if (sqlConn == null) {
			sqlConn = connect();
		}
		// Passes owner and lendingTimeout to the connection before it joins lendingQueue, where
		// validation reads its owner and timeout time.
		sqlConn.lend(owner, lendingTimeout);
		lendingQueue.add(sqlConn);
		return sqlConn;
	}

	/**
	 * 返された接続を受け取る (SqlConnection.close() から呼ばれる)。
	 * 未確定の更新は取り消し、最大待機数までは待機キューへ置き、それ以上は閉じる。
	 */
	public void release(SqlConnection sqlConn) throws SQLException {
		// A connection not in lendingQueue, such as one already released or closed by validation,
		// is ignored, so a second close() does nothing here.
		if (!lendingQueue.remove(sqlConn)) {
			return;
		}
		sqlConn.returned();
		// Closed connections, and those beyond maxIdle (8 by default), are closed physically
		// instead of pooled; with maxIdle 0 nothing is kept.
		if (sqlConn.isClosed() || idlingQueue.size() >= maxIdle) {
			sqlConn.closePhysically();
			return;
		}
		try {
			// Rollback discards uncommitted changes so the next borrower starts clean; if it
			// fails, the connection is closed instead of pooled.
			sqlConn.rollback();
			// addFirst makes it the next one lent, so rarely used connections gather at the tail.
			idlingQueue.addFirst(sqlConn);
		} catch (SQLException ex) {
			closeQuietly(sqlConn);
		}
	}

	/**
	 * 接続を検証する。待機中の壊れた接続を閉じて最小待機数まで補い、貸出タイムアウトを過ぎた接続を報告する。
	 * @param closeTimedOut true なら貸出タイムアウトを過ぎた接続を閉じる
	 */
	public void validation(boolean closeTimedOut, BcLogger logger) throws Exception {
		// Checks every idle connection whatever its idle time, unlike getConnection.
		for (Iterator<SqlConnection> it = idlingQueue.iterator(); it.hasNext();) {
			SqlConnection sqlConn = it.next();
			if (!sqlConn.isValid(VALID_TIMEOUT_SEC)) {
				it.remove();
				closeQuietly(sqlConn);
				logger.warning("Closed an invalid connection. url=" + jdbcUrl);
			}
		}
		// Refill happens only here, not when connections are lent; a connect failure throws out of
		// validation and skips the timeout check below. With the default minIdle of 0 nothing is
		// opened.
		while (idlingQueue.size() < minIdle) {
			SqlConnection sqlConn = connect();
			idlingQueue.addLast(sqlConn);
		}
		long now = System.currentTimeMillis();
		// A loan is overdue when its lending timeout time is before now. It is always logged, and
		// is closed and removed from lendingQueue only when closeTimedOut is true; the borrower's
		// later close() then finds it gone in release.
		for (SqlConnection sqlConn : lendingQueue) {
			if (sqlConn.getLendingTimeoutTime().longValue() < now) {
				logger.warning("Lending timeout. owner=" + sqlConn.getOwner() + " url=" + jdbcUrl);
				if (closeTimedOut) {
					lendingQueue.remove(sqlConn);
					closeQuietly(sqlConn);
				}
			}
		}
	}

	/**
	 * Swallows SQLException so cleanup loops go on past connections that fail to close.
	 */
	private static void closeQuietly(SqlConnection sqlConn) {
		try {
			sqlConn.closePhysically();
		} catch (SQLException ex) {
			// 既に使えない接続
		}
	}

	@Override
	public void close() throws Exception {
		// Closes idle connections first, then lent ones even while borrowers still hold them;
		// their later close() finds them absent in release.
		SqlConnection sqlConn;
		while ((sqlConn = idlingQueue.pollFirst()) != null) {
			closeQuietly(sqlConn);
		}
		while ((sqlConn = lendingQueue.pollFirst()) != null) {
			closeQuietly(sqlConn);
		}
	}

	/**
	 * Returns the live deques, not copies, so callers see and can change the pool state.
	 */
	public Collection<SqlConnection> getIdlingQueue() {
		return idlingQueue;
	}

	public Collection<SqlConnection> getLendingQueue() {
		return lendingQueue;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public Properties getDataSourceProperties() {
		return dataSourceProperties;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public long getLendingTimeout() {
		return lendingTimeout;
	}

	public void setLendingTimeout(long lendingTimeout) {
		this.lendingTimeout = lendingTimeout;
	}

	public long getValidationInterval() {
		return validationInterval;
	}
}
