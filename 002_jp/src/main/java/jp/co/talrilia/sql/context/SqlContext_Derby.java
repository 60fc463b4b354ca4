/*
 * Supplies the Derby embedded-driver details to the shared SqlContext base: the driver class list,
 * upper-casing of table and column names before the inherited type lookup, and a date-time format
 * for conditions. The static shutdown helper builds a jdbc:derby: URL with the shutdown option,
 * either for one named database or for the whole engine when the name is empty. Derby signals a
 * completed stop by throwing an SQLException, so shutdown treats the SQL state expected for that
 * case as normal completion and rethrows anything else.
 */
package jp.co.talrilia.sql.context;

import java.sql.DriverManager;
import java.sql.SQLException;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;

/**
 * SQLの方言を扱うためのクラス
 *
 */
public class SqlContext_Derby extends SqlContext {


	// ========================================
	//
	// 定数
	//
	// ========================================
	/** ドライバクラス名 */
	public static final String DRIVER_CLASS_NAME
			= "org.apache.derby.jdbc.EmbeddedDriver";

	/** ドライバクラス名の配列 */
	public static final String[] DRIVER_CLASS_NAMES = { 
		DRIVER_CLASS_NAME
	};

	public SqlContext_Derby(SqlConstants.DatabaseProduct dbProduct) {
		super(dbProduct);
	}
	/** @see jp.co.talrilia.sql.context.SqlContext#getDriverClassNames() */
	@Override
	public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}


	// ========================================
	//
	// DBの構造を取得
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#getSqlType(jp.co.talrilia.sql.SqlConnection,
	 *      java.lang.String, java.lang.String) */
	@Override
	public int getSqlType(SqlConnection sqlConn, String tableName, String columnName)
			throws Exception {

		// 英字は全て大文字に統一
		tableName = tableName.toUpperCase();
		// Derby stores unquoted identifiers in upper case, so a caller passing "orders" and "id"
		// is looked up as "ORDERS" and "ID". Both names must be non-null, or toUpperCase throws
		// before the base lookup runs.
		columnName = columnName.toUpperCase();
		return super.getSqlType(sqlConn, tableName, columnName);

	}


	/** VARCHARの最大長 */
	public final int VARCHAR_MAX = 32672;

	// ========================================
	//
	// 利便機能
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#getDateTimeFormatForCondition() */
	@Override
	public String getDateTimeFormatForCondition() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	/** @see jp.co.talrilia.sql.context.SqlContext#setLimit(java.lang.String, long, long) */
	@Override
	public String setLimit(String srcSql, long limit, long offset) throws Exception {

		return srcSql;
	}

	// ========================================
	//
	// サーバ＆DB起動
	//
	// ========================================

	/** URLプレフィックス */
	public static final String URL_PREFIX = "jdbc:derby:";

	/** DBを閉じるオプション */
	public static final String shutdown_true = "shutdown=true";

	public static final String SQL_STATE_XJ004 = "XJ004";

	/** @see #shutdown_true DB名を指定せずに停止した場合の正常終了状態 */
	public static final String SQL_STATE_XJ015 = "XJ015";

	/** @see #shutdown_true DB名を指定して停止した場合の正常終了状態 */
	public static final String SQL_STATE_08006 = "08006";

	/**
	 * Needs no instance and does not touch the class's driver list, so it can run after all
	 * contexts are discarded. It returns normally only for the expected shutdown state, or if
	 * getConnection unexpectedly succeeds.
	 */
	public static void shutdown(String dbName) throws Exception {
		String url = null;
		try {
			if (BcStringUtil.isEmpty(dbName)) {
				// An empty or null name yields "jdbc:derby:;shutdown=true", which stops the whole
				// embedded engine rather than one database.
				url = URL_PREFIX + ";" + shutdown_true;
			} else {
				// For example, dbName "sample" gives "jdbc:derby:sample;shutdown=true".
				url = URL_PREFIX + dbName + ";" + shutdown_true;
			}

			BcLogUtil.debug("shutdown:url=" + url);

			// A shutdown URL reports success by throwing, so the catch block is the normal path,
			// not only the failure path.
			DriverManager.getConnection(url);
		} catch (SQLException ex) {

			BcLogUtil.debug("ex.getSQLState()=" + ex.getSQLState());

			String sqEx = null;

			// The expected state is picked by the same emptiness test used to build the URL, so
			// the engine-wide stop and the single-database stop are each checked against their own
			// state.
			if (BcStringUtil.isEmpty(dbName)) {
				sqEx = SQL_STATE_XJ015;
			} else {
				sqEx = SQL_STATE_08006;
			}
			// Any other SQL state, including a failure to find the named database, propagates to
			// the caller unchanged.
			if (!BcStringUtil.equals(ex.getSQLState(), sqEx)) {
				throw ex;
			}

			BcLogUtil.debug("正常終了");
		}

	}
	

}
