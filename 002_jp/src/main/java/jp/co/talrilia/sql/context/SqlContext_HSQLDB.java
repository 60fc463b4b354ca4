/*
 * Adapts SqlContext to HSQLDB with its driver class name and plain date and timestamp formats. It
 * reports every function except selectForUpdate as supported and appends LIMIT/OFFSET clauses to a
 * query.
 */
package jp.co.talrilia.sql.context;

import jp.co.talrilia.sql.SqlConstants;

/**
 * SQLの方言を扱うためのクラス
 *
 */
public class SqlContext_HSQLDB extends SqlContext {

	// ========================================
	//
	// 定数
	//
	// ========================================
	/** ドライバクラス名 */
	public static final String DRIVER_CLASS_NAME 		= "org.hsqldb.jdbcDriver";

	/** ドライバクラス名の配列 */
	public static final String[] DRIVER_CLASS_NAMES = { 
		DRIVER_CLASS_NAME
	};

	public SqlContext_HSQLDB(SqlConstants.DatabaseProduct dbProduct) {
		super(dbProduct);
	}

	// ========================================
	//
	// 機能対応
	//
	// ========================================
	/**
	 * @see jp.co.talrilia.sql.context.SqlContext#isSupported(jp.co.talrilia.sql.context.SqlContext.Function)
	 */
	@Override
	public boolean isSupported(Function function) {

		boolean result = false;

		// Because of the default branch, any Function constant other than selectForUpdate,
		// including ones added later, is reported as supported.
		switch (function) {
			case selectForUpdate: // 未対応
				result = false;
				break;
			default:
				result = true;
				break;
		}
		return result;
	}

	/** @see jp.co.talrilia.sql.context.SqlContext#getDriverClassNames() */
	@Override
	public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}

	// ========================================
	//
	// 利便機能
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#getTimestampFormatForUpdate() */
	@Override
	public String getTimestampFormatForUpdate() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	/** @see jp.co.talrilia.sql.context.SqlContext#getDateFormatForCondition() */
	@Override
	public String getDateFormatForCondition() {
		return "yyyy-MM-dd";
	}

	// ========================================
	//
	// SQL出力
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#setLimit(java.lang.String, long, long) */
	@Override
	public String setLimit(String srcSql, long limit, long offset) throws Exception {

		// Same result as the H2 and MySQL versions, without the capacity hint.
		StringBuilder sb = new StringBuilder();

		sb.append(srcSql);

		// A non-positive limit or offset drops that clause; limit 5, offset 0 gives "<sql> LIMIT
		// 5".
		if (limit > 0){
			sb.append(" LIMIT " + limit);
		}

		if (offset > 0){
			sb.append(" OFFSET " + offset);
		}

		return sb.toString();
	}

}
