/*
 * Adapts the shared SqlContext to H2. It upper-cases object names for metadata lookups, maps
 * character column types to H2 type names capped at varcharSizeMax, and appends LIMIT/OFFSET
 * clauses. It also strips clauses H2 does not accept from incoming SQL and leaves H2 Interval
 * values unconverted. The static cretaeUrl methods build JDBC URLs from a Protocol prefix, a
 * database path and optional IFEXISTS and DB_CLOSE_ON_EXIT settings.
 */
package jp.co.talrilia.sql.context;

import java.sql.Types;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;

import org.h2.api.Interval;

/**
 * SQLの方言を扱うためのクラス
 *
 */
public class SqlContext_H2 extends SqlContext {

	/** URLのプロトコル */
	public enum Protocol {

		/** file */
		file("jdbc:h2:file:"),

		/** mem */
		mem("jdbc:h2:mem:"),

		/** tcp */
		tcp("jdbc:h2:tcp:"),;

		/**
		 * The URL prefix that cretaeUrl writes in front of the database path.
		 */
		public final String value;

		private Protocol(String value) {
			this.value = value;
		}
	}

	// ========================================
	//
	// 定数
	//
	// ========================================
	/** ドライバクラス名 */
	public static final String DRIVER_CLASS_NAME 		= "org.h2.Driver";

	/** ドライバクラス名の配列 */
	public static final String[] DRIVER_CLASS_NAMES = { 
		DRIVER_CLASS_NAME
	};

	public SqlContext_H2(SqlConstants.DatabaseProduct dbProduct) {
		super(dbProduct);
	}
	/** @see jp.co.talrilia.sql.context.SqlContext#getDriverClassNames() */
	@Override
	public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}

	/**
	 * Computed as 10^9 through a double and cast; the result is exact for this power. It is passed
	 * as the upper bound to SqlUtil.toSizeStrMax for fixed and varying character types.
	 */
	public final long varcharSizeMax = (long) Math.pow(10, 9);

	// ========================================
	//
	// メタデータ用の形式に整形
	// →大文字に
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#reformForMetadata(java.lang.String) */
	@Override
	public String reformForMetadata(String objectName) throws Exception {
		// Null names pass through as null instead of failing in toUpperCase.
		if (objectName == null)
			return null;
		return objectName.toUpperCase();
	}

	// ========================================
	//
	// テーブル定義
	// データ型
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#type_CHAR(jp.co.talrilia.base.mmd.MmdField,
	 *      jp.co.talrilia.sql.SqlDefinitionCondition) */
	@Override
	public String type_CHAR(MmdField mmdField, SqlDefinitionCondition definitionCondition) throws Exception {
		String definition = null;
		int dataSize = mmdField.dataSize;
		// Only the listed JDBC type ids get a definition; any other sqlTypeId leaves definition
		// null, and that null is returned to the caller.
		switch (mmdField.sqlTypeId) {
			case  Types.CHAR:
			case  Types.NCHAR:
				definition = "CHARACTER" + SqlUtil.toSizeStrMax(varcharSizeMax, dataSize);
				break;
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				definition = "CHARACTER VARYING" + SqlUtil.toSizeStrMax(varcharSizeMax, dataSize);
				break;
			case Types.CLOB:
			case Types.NCLOB:
				// Large-object types are emitted without a size, so dataSize is ignored for CLOB
				// and NCLOB.
				definition = "CHARACTER LARGE OBJECT";
				break;
			default:
				break;
		}
		return definition;
	}

	// ========================================
	//
	// SQL出力
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#setLimit(java.lang.String, long, long) */
	@Override
	public String setLimit(String srcSql, long limit, long offset) throws Exception {
	
		// The extra 20 characters of capacity only give the appended clauses room to fit; the
		// builder still grows if they are longer.
		StringBuilder sb = new StringBuilder(srcSql.length() + 20);
	
		sb.append(srcSql);
	
		// Zero or negative values omit their clause independently. For example, limit 10 with
		// offset 20 appends " LIMIT 10 OFFSET 20", and limit 0 with offset 5 appends only " OFFSET
		// 5".
		if (limit > 0){
			sb.append(" LIMIT " + limit);
		}
	
		if (offset > 0){
			sb.append(" OFFSET " + offset);
		}
	
		return sb.toString();
	}
	/**
	 * USING btree などH2で使えない記述を削除する
	 * @see jp.co.talrilia.sql.context.SqlContext#convertSql(java.lang.String, java.util.Map, jp.co.talrilia.sql.context.SqlContext) */
	@Override
	public String convertSql(String wholeQuery, Map<String, String> varMap,
			SqlContext baseSqlContext) throws Exception {
		StringBuilder newSql = new StringBuilder(wholeQuery);
		// The replacements run in a fixed order on one builder. "timestamp without time zone"
		// becomes "timestamp " with a trailing space, and "ALTER TABLE ONLY t" becomes "ALTER
		// TABLE t".
		newSql = BcStringUtil.replace(newSql, "without time zone", "", false);
		newSql = BcStringUtil.replace(newSql, "USING btree", "", false);
		newSql = BcStringUtil.replace(newSql, "ALTER TABLE ONLY", "ALTER TABLE", false);
		return newSql.toString();
	}

	/**
	 * @see jp.co.talrilia.sql.context.SqlContext#toFieldValue(java.lang.Object, java.lang.Class)
	 */
	@Override
	public Object toFieldValue(Object jdbcValue, Class valueClass) throws Exception {
	
		if (jdbcValue == null) {
			return null;
		}
	
		Class dbClass = jdbcValue.getClass();
	
		Object fieldValue = null;
	
		// isAssignableFrom also matches any subclass of Interval, so those values take the same
		// branch and come back as null.
		if (Interval.class.isAssignableFrom(dbClass)) {
			// Interval型は変換せずnullのまま返す
			Interval dbValue = (Interval) jdbcValue;
		} else {
			// All non-Interval values use the base conversion toward valueClass.
			fieldValue = super.toFieldValue(jdbcValue, valueClass);
		}
	
		return fieldValue;
	}

	// ========================================
	//
	// サーバ＆DB起動
	//
	// ========================================

	/** 
	 * 指定したプロトコルでのURLを生成する.
	 * 
	 * @param protocol プロトコル
	 * @param dbPath DBの名称
	 * @param ifExists true:DBが存在する場合だけ接続。
	 * @param dbCloseOnExit true:JVMの終了時にh2がDBを閉じる
	 * @return URL文字列
	 * @throws Exception
	 */
	public static String cretaeUrl(Protocol protocol, String dbPath, boolean ifExists,
			boolean dbCloseOnExit) throws Exception {
		// Each option is appended only when true, so a false flag never appears in the URL. For
		// example, (file, "./data/db", true, true) gives
		// "jdbc:h2:file:./data/db;IFEXISTS=true;DB_CLOSE_ON_EXIT=true".
		StringBuilder sb = new StringBuilder();
		sb.append(protocol.value);
		sb.append(dbPath);

		if (ifExists) {
			sb.append(";IFEXISTS=" + ifExists);
		}

		if (dbCloseOnExit) {
			sb.append(";DB_CLOSE_ON_EXIT=" + dbCloseOnExit);
		}

		return sb.toString();
	}

	/** fileモードでのURLを生成する. */
	public static String cretaeUrlFile(String dbPath) throws Exception {
		// Turns on both options, so this URL connects only to an existing database, and H2 closes
		// it when the JVM exits.
		return cretaeUrl(Protocol.file, dbPath, true, true);
	}

}
