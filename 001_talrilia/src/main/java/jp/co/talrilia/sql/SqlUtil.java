/*
 * Static helpers for the SQL layer: loading JDBC drivers, running statements through
 * SqlConnection, reading result values, splitting scripts on semicolons, and mapping
 * java.sql.Types codes to names, categories and Java classes. The execution helpers open an
 * SqlStatement per call and close it themselves, except execute, which ties the statement's
 * lifetime to the result set it returns. getValue with a BcTableColumn reads a column according to
 * the field's data class, turns LOBs into strings or bytes, and uses toNumber to convert numbers
 * to that class.
 */
package jp.co.talrilia.sql;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.table.BcTableColumn;

/**
 * SQLとJDBCのユーティリティ
 */
public final class SqlUtil {

	private SqlUtil() {
	}

	// ========== ドライバー ==========

	/**
	 * クラスパス上のJDBCドライバーを作成する。
	 * @param driverClassName ドライバークラス名
	 */
	public static Driver createDriver(String driverClassName) throws Exception {
		// The one-argument Class.forName resolves the name through the class loader that loaded
		// SqlUtil and initialises the class; the no-argument constructor must exist or
		// getDeclaredConstructor throws.
		return (Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance();
	}

	/**
	 * JARファイルからJDBCドライバーを作成する。
	 * @param driverFile ドライバーのJARファイル
	 * @param driverClassName ドライバークラス名
	 */
	@SuppressWarnings("resource")
	public static Driver createDriver(File driverFile, String driverClassName) throws Exception {
		// ドライバーが使われる間はクラスローダーを閉じない
		URLClassLoader classLoader = new URLClassLoader(new URL[] { driverFile.toURI().toURL() },
				SqlUtil.class.getClassLoader());
		// The JAR's loader delegates to SqlUtil's loader first, so a driver class also present on
		// the classpath is loaded from there rather than from the JAR.
		return (Driver) Class.forName(driverClassName, true, classLoader).getDeclaredConstructor().newInstance();
	}

	// ========== 実行 ==========

	/** 更新系のSQLを実行し、件数を返す */
	public static int executeUpdate(SqlConnection sqlConn, String query) throws Exception {
		// try-with-resources closes the statement whether the count is returned or an exception
		// leaves the block.
		try (SqlStatement stmt = sqlConn.createStatement()) {
			return stmt.executeUpdate(query);
		}
	}

	/**
	 * SQLを実行する。結果が結果セットならその SqlResultSet (ステートメントは結果セットを閉じるまで開いたまま)、
	 * そうでなければ更新件数 (Integer) を返す。
	 */
	@SuppressWarnings("resource")
	public static Object execute(SqlConnection sqlConn, String query) throws Exception {
		SqlStatement stmt = sqlConn.createStatement();
		try {
			// execute returns true when the first result is a result set.
			if (stmt.execute(query)) {
				// closeOnCompletion makes the driver close the statement when the returned result
				// set is closed, so the caller must close that result set to release the
				// statement.
				stmt.closeOnCompletion();
				return stmt.getResultSet();
			}
			// The count is read before close, since JDBC throws on a closed statement.
			Integer count = Integer.valueOf(stmt.getUpdateCount());
			stmt.close();
			return count;
		} catch (Exception ex) {
			// A failure from execute or getResultSet closes the statement before rethrowing, so no
			// open statement is left behind.
			stmt.close();
			throw ex;
		}
	}

	/** 検索結果の先頭行の先頭カラムの値。行が無ければnull */
	public static Object getValue(SqlConnection sqlConn, String query) throws Exception {
		try (SqlStatement stmt = sqlConn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			// Only the first row is read; any further rows are ignored and both resources close on
			// exit.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** 検索結果の全行の指定カラム (1から) の値を collection に追加する */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void getValueCollection(SqlConnection sqlConn, String query, int columnIndex, Collection collection)
			throws Exception {
		try (SqlStatement stmt = sqlConn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				// Values are added in row order; a SQL NULL is added as null.
				collection.add(rs.getObject(columnIndex));
			}
		}
	}

	/** 結果セットの現在行の全カラムの値 */
	public static List<Object> getValueList(ResultSet rs) throws Exception {
		// JDBC columns run from 1 to columnCount; the list is presized to that count.
		int columnCount = rs.getMetaData().getColumnCount();
		List<Object> list = new ArrayList<Object>(columnCount);
		for (int i = 1; i <= columnCount; i++) {
			list.add(rs.getObject(i));
		}
		return list;
	}

	/**
	 * 結果セットの現在行のカラム値を、表のカラムのデータクラスに合わせて取得する (LOBは文字列またはバイト列にする)。
	 * @param columnIndex カラム位置 (1から)
	 */
	public static Object getValue(ResultSet rs, int columnIndex, BcTableColumn tableColumn) throws Exception {
		// A column without an MmdField gives a null data class, which takes the getObject path and
		// skips number conversion.
		Class<?> dataClass = tableColumn.getMmdField() == null ? null : tableColumn.getMmdField().dataClass;
		Object value;
		// Typed getters make the driver return exactly java.sql.Timestamp, Date or Time, whatever
		// class getObject would have produced.
		if (dataClass == java.sql.Timestamp.class) {
			value = rs.getTimestamp(columnIndex);
		} else if (dataClass == java.sql.Date.class) {
			value = rs.getDate(columnIndex);
		} else if (dataClass == java.sql.Time.class) {
			value = rs.getTime(columnIndex);
		} else {
			value = rs.getObject(columnIndex);
		}
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			// LOB contents are read whole from position 1 (JDBC LOB positions start at 1), with
			// the length cast to int.
			value = clob.getSubString(1, (int) clob.length());
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			value = blob.getBytes(1, (int) blob.length());
		} else if (value instanceof Number && dataClass != null && dataClass != value.getClass()) {
			value = toNumber((Number) value, dataClass);
		}
		return value;
	}

	/** 数値をデータクラスの型にする (数値クラス以外はそのまま) */
	private static Object toNumber(Number value, Class<?> dataClass) {
		if (dataClass == Integer.class) {
			// intValue narrows as Number.intValue does, so fractions are dropped, e.g. 3.7 becomes
			// 3.
			return Integer.valueOf(value.intValue());
		} else if (dataClass == Long.class) {
			return Long.valueOf(value.longValue());
		} else if (dataClass == Short.class) {
			return Short.valueOf(value.shortValue());
		} else if (dataClass == Float.class) {
			return Float.valueOf(value.floatValue());
		} else if (dataClass == Double.class) {
			return Double.valueOf(value.doubleValue());
		} else if (dataClass == BigDecimal.class) {
			// Going through toString keeps a Double's decimal text, e.g. 0.1 stays 0.1 instead of
			// the binary expansion new BigDecimal(double) gives.
			return new BigDecimal(value.toString());
		}
		// Data classes not listed, such as Byte, leave the driver's value unchanged.
		return value;
	}

	/**
	 * SQL文を ';' で文に分ける。引用符 (' " `) の中と、行コメント (--)、ブロックコメントの中の ';' では分けない。
	 * 空白だけの文は含めない。
	 */
	public static List<String> toStatementList(String sql) {
		List<String> list = new ArrayList<String>();
		if (sql == null) {
			return list;
		}
		StringBuilder sb = new StringBuilder();
		// quote holds the opening quote character inside a literal and 0 outside; the literal ends
		// at the next same character, so 'it''s' closes and reopens and its text passes through
		// intact.
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			// next is 0 past the end, which matches neither '-' nor '*'.
			char next = i + 1 < sql.length() ? sql.charAt(i + 1) : 0;
			if (quote != 0) {
				sb.append(ch);
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"' || ch == '`') {
				quote = ch;
				sb.append(ch);
			} else if (ch == '-' && next == '-') {
				// A line comment is copied up to but not including the newline; i is set so the
				// loop's i++ lands on the newline, which is then appended normally.
				int end = sql.indexOf('\n', i);
				end = end < 0 ? sql.length() : end;
				sb.append(sql, i, end);
				i = end - 1;
			} else if (ch == '/' && next == '*') {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? sql.length() : end + 2;
				sb.append(sql, i, end);
				i = end - 1;
			} else if (ch == ';') {
				// The semicolon itself is dropped; "a;;b" gives ["a", "b"] because the empty
				// middle piece is discarded.
				addStatement(list, sb);
			} else {
				sb.append(ch);
			}
		}
		// Flushes the text after the last semicolon, so a script without a trailing ';' keeps its
		// final statement.
		addStatement(list, sb);
		return list;
	}

	private static void addStatement(List<String> list, StringBuilder sb) {
		// Only whitespace is removed, so a piece holding just a comment such as "-- x" is still
		// added as a statement.
		String statement = sb.toString().trim();
		if (statement.length() > 0) {
			list.add(statement);
		}
		// Clearing the builder lets the same buffer collect the next statement.
		sb.setLength(0);
	}

	// ========== 名前 ==========

	/** テーブル別名をカラム名の前に付ける形にする。例: "a" は "a."、null や空は "" */
	public static String tableAliasToNotNull(String alias) {
		if (alias == null || alias.length() == 0) {
			return "";
		}
		return alias + ".";
	}

	// ========== 型 ==========

	/** 型定義のサイズ部分。例: 10 は "(10)"、0以下は "" */
	public static String toSizeStr(int size) {
		return size > 0 ? "(" + size + ")" : "";
	}

	/** 上限付きの型定義のサイズ部分。例: 上限 100 でサイズ 300 は "(100)"、0以下は "" */
	public static String toSizeStrMax(long max, int size) {
		// Math.min of a long and an int is computed as long, so the printed size is a long value.
		return size > 0 ? "(" + Math.min(max, size) + ")" : "";
	}

	/** SQL型の名前。例: Types.VARCHAR は "VARCHAR"。不明な型は番号の文字列 */
	public static String toJdbcType(int sqlTypeId) {
		SqlType sqlType = SqlType.getById(sqlTypeId);
		// Unlisted codes fall back to their decimal text, e.g. 9999 becomes "9999".
		return sqlType == null ? Integer.toString(sqlTypeId) : sqlType.getName();
	}

	/** 数値型なら true */
	public static boolean isNumber(int sqlTypeId) {
		switch (sqlTypeId) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	/** 文字列型なら true */
	public static boolean isText(int sqlTypeId) {
		switch (sqlTypeId) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/** 真偽値型 (BOOLEAN、BIT) なら true */
	public static boolean isBoolean(int sqlTypeId) {
		// BIT counts as boolean here and in toJavaType, while isNumber leaves it out.
		return sqlTypeId == Types.BOOLEAN || sqlTypeId == Types.BIT;
	}

	/** SQL型に対応するJavaのクラス。不明な型は Object */
	public static Class<?> toJavaType(int sqlTypeId) {
		// Text types are tested first, so CHAR, NCHAR, CLOB and the rest map to String before the
		// switch is reached.
		if (isText(sqlTypeId)) {
			return String.class;
		}
		switch (sqlTypeId) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// TINYINT and SMALLINT map to Integer rather than Byte or Short.
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.REAL:
			return Float.class;
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return BigDecimal.class;
		case Types.DATE:
			return java.sql.Date.class;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return java.sql.Time.class;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return java.sql.Timestamp.class;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return byte[].class;
		default:
			return Object.class;
		}
	}
}
