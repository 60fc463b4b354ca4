/*
 * Adapts the SqlContext base to the H2 database. Metadata names are upper-cased, integer column
 * sizes read from metadata are overwritten with fixed digit counts, and character types map to H2
 * DDL names bounded by a 10^9 size limit. During value conversion H2 Interval values are dropped,
 * and a few literal clauses are stripped from incoming SQL. Static helpers build jdbc:h2 URLs from
 * a Protocol prefix, a database name and optional settings. varcharSizeMax is the only instance
 * field and is fixed at construction.
 */
package jp.co.talrilia.sql.context;

import java.sql.Types;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;

import org.h2.api.Interval;

public class SqlContext_H2 extends SqlContext {

	public static final String DRIVER_CLASS_NAME = "org.h2.Driver";

	/**
	 * Each constant holds the JDBC URL prefix that cretaeUrl places directly before the database
	 * name.
	 */
	public static enum Protocol {
		file("jdbc:h2:file:"),
		mem("jdbc:h2:mem:"),
		tcp("jdbc:h2:tcp:"),;

		public final String value;
		private Protocol(String value) {
			this.value = value;
		}
	}

	public static final String[] DRIVER_CLASS_NAMES = new String[]{DRIVER_CLASS_NAME};

	/** 文字列型サイズの上限 (10^9) */
	public final long varcharSizeMax = Double.valueOf(Math.pow(10, 9)).longValue();

	public SqlContext_H2(SqlConstants.DatabaseProduct databaseProduct) {
		super(databaseProduct);
	}

	// ========== 基本設定 ==========
	@Override public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}

	// ========== メタデータ処理 ==========

	@Override public String reformForMetadata(String exp) throws Exception {
		// Null is returned unchanged; any other name is upper-cased, so "users" becomes "USERS".
		if (exp == null) {
			return null;
		}
		return exp.toUpperCase();
	}

	// ========== データ型 ==========

	@Override public MmdModel createModelMetaData(SqlConnection sqlConn, String tableName,
			boolean doGetKey) throws Exception {
		// The base-built model is modified in place: TINYINT, SMALLINT, INTEGER and BIGINT get 3,
		// 5, 10 and 19, the decimal digit counts of their maximum values such as 2147483647 for
		// INTEGER. DECIMAL, NUMERIC and all other types keep the size the base reported.
		MmdModel model = super.createModelMetaData(sqlConn, tableName, doGetKey);

		for (int i = 0; i < model.getFieldCount(); i++) {
			MmdField field = model.getField(i);
			switch (field.sqlTypeId) {
			case Types.TINYINT:
				field.dataSize = 3;
				break;
			case Types.SMALLINT:
				field.dataSize = 5;
				break;
			case Types.INTEGER:
				field.dataSize = 10;
				break;
			case Types.BIGINT:
				field.dataSize = 19;
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// 変換なし
				break;
			default:
				break;
			}
		}
		return model;
	}

	@Override public String type_CHAR(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		String typeName = null;

		// The same size and the 10^9 limit are passed to SqlUtil.toSizeStrMax for both fixed and
		// varying character types.
		int dataSize = mmdField.dataSize;
		switch (mmdField.sqlTypeId) {
		case Types.CHAR:
		case Types.NCHAR: {
			typeName = "CHARACTER" + SqlUtil.toSizeStrMax(varcharSizeMax, dataSize);
			break;
		}
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR: {
			typeName = "CHARACTER VARYING" + SqlUtil.toSizeStrMax(varcharSizeMax, dataSize);
			break;
		}
		case Types.CLOB:
		case Types.NCLOB: {
			// CLOB and NCLOB map to an unsized CHARACTER LARGE OBJECT; any type code not listed
			// returns null.
			typeName = "CHARACTER LARGE OBJECT";
			break;
		}
		default:
			break;
		}

		return typeName;
	}

	@Override public Object toCommonTypeValue(Object sqlData) throws Exception {
		if (sqlData == null) {
			return null;
		}

		Class<? extends Object> clazz = sqlData.getClass();
		Object newValue = null;

		// For an H2 Interval or subclass, newValue stays null, so callers receive null for
		// interval values instead of the base conversion.
		if (Interval.class.isAssignableFrom(clazz)) {
			// Interval は変換せず null を返す
			Interval value = (Interval) sqlData;
		} else {
			newValue = super.toCommonTypeValue(sqlData);
		}

		return newValue;
	}

	// ========== SQL文生成 ==========

	@Override public String setLimit(String srcSql, long limitCount, long offsetCount) throws Exception {
		// Only positive counts emit a clause, and LIMIT comes first, so limit 20 with offset 40
		// gives "sql LIMIT 20 OFFSET 40" and (sql, 0, 0) returns sql unchanged.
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

	@Override public String convertSql(String srcSql, Map<String, String> paramMap,
			SqlContext baseSqlContext) throws Exception {
		// "without time zone" and "USING btree" are deleted and "ALTER TABLE ONLY" becomes "ALTER
		// TABLE"; paramMap and baseSqlContext are not consulted.
		StringBuilder newSql = new StringBuilder(srcSql);
		newSql = BcStringUtil.replace(newSql, "without time zone", "", false);
		newSql = BcStringUtil.replace(newSql, "USING btree", "", false);
		newSql = BcStringUtil.replace(newSql, "ALTER TABLE ONLY", "ALTER TABLE", false);
		return newSql.toString();
	}

	// ========== その他（default生成やトランザクション等） ==========

	/**
	 * H2 の JDBC URL を生成する。
	 */
	public static String cretaeUrl(Protocol protocol, String databaseName, boolean ifExists,
			boolean dbCloseOnExit) throws Exception {
		// Each setting is appended only when its flag is true, and then always as the text true,
		// so (mem, "test", false, true) gives jdbc:h2:mem:test;DB_CLOSE_ON_EXIT=true. A false flag
		// is omitted rather than written, which leaves H2's default in force.
		StringBuilder dstUrl = new StringBuilder();
		dstUrl.append(protocol.value);
		dstUrl.append(databaseName);
		if (ifExists) {
			dstUrl.append(new StringBuilder().append(";IFEXISTS=").append(ifExists).toString());
		}
		if (dbCloseOnExit) {
			dstUrl.append(new StringBuilder().append(";DB_CLOSE_ON_EXIT=").append(dbCloseOnExit).toString());
		}
		return dstUrl.toString();
	}

	/**
	 * ファイルモードの URL (IFEXISTS, DB_CLOSE_ON_EXIT 有効) を生成する。
	 */
	public static String cretaeUrlFile(String dbPath) throws Exception {
		// For example, dbPath "./data/db" yields
		// jdbc:h2:file:./data/db;IFEXISTS=true;DB_CLOSE_ON_EXIT=true. With IFEXISTS set, H2
		// refuses to create a database that does not already exist at that path.
		return cretaeUrl(Protocol.file, dbPath, true, true);
	}
}
