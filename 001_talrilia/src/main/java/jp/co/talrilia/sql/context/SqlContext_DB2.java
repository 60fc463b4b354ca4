/*
 * Supplies the DB2-specific behaviour of the SqlContext base: the driver class and default port,
 * which optional function is reported unsupported, how characters are escaped in literals, which
 * DDL column type each JDBC type code maps to, and how LIMIT/OFFSET and SUBSTR text is appended to
 * SQL. Callers reach all of this through the overridden methods. The only state kept is the escape
 * map, which is built on first request and reused afterwards.
 */
package jp.co.talrilia.sql.context;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;

public class SqlContext_DB2 extends SqlContext {

	public static final String DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";

	public static final String[] DRIVER_CLASS_NAMES = new String[]{DRIVER_CLASS_NAME};

	public static final int PORT_DEFAULT = 50000;

	public SqlContext_DB2(SqlConstants.DatabaseProduct databaseProduct) {
		super(databaseProduct);
	}

	// ========== 固有仕様 ==========
	@Override public boolean isSupported(Function function) {
		// Only resultSetScroll is reported unsupported; every other Function value falls through
		// to true, so a newly added enum constant counts as supported unless a case is added here.
		switch (function) {
		case resultSetScroll: return false;
		}
		return true;
	}



	// ========== 基本設定 ==========
	@Override public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}

	@Override public int getDefaultPort() {
		return PORT_DEFAULT;
	}

	// ========== データ型 ==========

	private Map<Character, String> escapeCharacterMap;
	@Override public Map<Character, String> getEscapeCharacterMap() {
		if (escapeCharacterMap == null) {
			// Control characters BS, HT, LF, FF and CR map to a backslash followed by the same
			// character, while an apostrophe is doubled, so ' becomes ''.
			escapeCharacterMap = new HashMap<Character, String>();
			escapeCharacterMap.put(BcUnicode.BS.char_, BcUnicode.reverseSolidus.char_ + "" + BcUnicode.BS.char_);
			escapeCharacterMap.put(BcUnicode.HT.char_, BcUnicode.reverseSolidus.char_ + "" + BcUnicode.HT.char_);
			escapeCharacterMap.put(BcUnicode.LF.char_, BcUnicode.reverseSolidus.char_ + "" + BcUnicode.LF.char_);
			escapeCharacterMap.put(BcUnicode.FF.char_, BcUnicode.reverseSolidus.char_ + "" + BcUnicode.FF.char_);
			escapeCharacterMap.put(BcUnicode.CR.char_, BcUnicode.reverseSolidus.char_ + "" + BcUnicode.CR.char_);
			escapeCharacterMap.put(BcUnicode.apostrophe.char_, BcUnicode.apostrophe.char_ + "" + BcUnicode.apostrophe.char_);
		}
		return escapeCharacterMap;
	}

	@Override public String type_NUMBER(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		String typeName = null;
		// TINYINT and DECIMAL/NUMERIC are resolved here; every other type code is handed to the
		// base implementation.
		switch (mmdField.sqlTypeId) {
		case Types.TINYINT: {
			// TINYINTはSMALLINTとして定義する
			typeName = "SMALLINT";
			break;
		}
		// A precision outside 1..31 or a scale above 30 leaves typeName null rather than clamping,
		// so dataSize 40 returns null, while precision 10 and scale 2 give DECIMAL(10, 2).
		case Types.DECIMAL:
		case Types.NUMERIC: {
			// 小数部を含む数値型
			if (mmdField.dataSize >= 1 && mmdField.dataSize <= 31
					&& mmdField.decimalDigit <= 30) {
				// 範囲内
				typeName = "DECIMAL(" + mmdField.dataSize + ", " + mmdField.decimalDigit + ")";
			}
			break;
		}
		default: {
			typeName = super.type_NUMBER(mmdField, cond);
		}
		}
		return typeName;
	}

	@Override public String type_CHAR(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		String typeName = null;
		// Type codes not listed in this switch leave typeName null.
		switch (mmdField.sqlTypeId) {
		case Types.CHAR:
		case Types.NCHAR: {
			// Fixed-length sizes up to 255 stay CHARACTER, so the Math.min on that branch never
			// changes the value; a larger size such as 300 switches to VARCHAR, which is itself
			// capped at 4046.
			if (mmdField.dataSize <= 255) {
				typeName = "CHARACTER" + SqlUtil.toSizeStr(Math.min(mmdField.dataSize, 255));
			} else {
				typeName = "VARCHAR" + SqlUtil.toSizeStr(Math.min(mmdField.dataSize, 4046));
			}
			break;
		}
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR: {
			// All variable-length character types share one mapping, and a declared size above
			// 4046 is reduced to 4046.
			typeName = "VARCHAR" + SqlUtil.toSizeStr(Math.min(mmdField.dataSize, 4046));
			break;
		}
		case Types.CLOB:
		case Types.NCLOB: {
			typeName = "CLOB" + SqlUtil.toSizeStr(Math.min(mmdField.dataSize, Integer.MAX_VALUE));
			break;
		}
		}
		return typeName;
	}

	@Override public String type_BINARY(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		String typeName = null;
		// Every binary type code becomes an unsized BLOB; any other code returns null.
		switch (mmdField.sqlTypeId) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB: {
			typeName = "BLOB";
			break;
		}
		}
		return typeName;
	}

	// ========== SQL文生成 ==========

	@Override public String setLimit(String srcSql, long limitCount, long offsetCount) throws Exception {
		// A zero or negative count omits its clause, and LIMIT always precedes OFFSET, so (sql,
		// 10, 0) gives "sql LIMIT 10" and (sql, 0, 5) gives "sql OFFSET 5". The clauses are
		// appended verbatim, so srcSql must end where they may legally follow.
		StringBuilder dstSql = new StringBuilder(srcSql.length() + 20);
		dstSql.append(srcSql);
		if (limitCount > 0) {
			dstSql.append(new StringBuilder().append(" LIMIT ").append(limitCount).toString());
		}
		if (offsetCount > 0) {
			dstSql.append(new StringBuilder().append(" OFFSET ").append(offsetCount).toString());
		}
		return dstSql.toString();
	}

	// ========== 関数 ==========

	@Override public String func_substring(String exp, int begin, int length) throws Exception {
		// exp is inserted with no added spacing or quoting, and a length of zero or less drops the
		// third argument, so ("name", 2, 3) yields SUBSTR(name,2,3) and ("name", 2, 0) yields
		// SUBSTR(name,2).
		StringBuilder dstSql = new StringBuilder();
		dstSql.append("SUBSTR(");
		dstSql.append(exp);
		dstSql.append(new StringBuilder().append(",").append(begin).toString());
		if (length > 0) {
			dstSql.append(new StringBuilder().append(",").append(length).toString());
		}
		dstSql.append(")");
		return dstSql.toString();
	}

	@Override public String func_substring(String exp, int begin) throws Exception {
		// Passing -1 selects the two-argument SUBSTR form, which takes the rest of the string from
		// begin.
		return func_substring(exp, begin, -1);
	}

}
