/*
 * Base for database dialects: it generates standard SQL text and reads table structure through
 * JDBC metadata, and product subclasses override the parts that differ. Structure flows from
 * createModelMetaData, which builds an MmdModel from getColumns and optionally readIndexes,
 * through convertModelMetaData for another product, into createCreateTableQuery and createIndex on
 * the destination. Values become literals through toSet and toStringLiteral, which escape with the
 * lazily built getEscapeCharacterMap, and the condition builders compose those literals into WHERE
 * fragments. Many methods call overridable hooks such as reformForMetadata, isSupported, setLimit
 * and the date formats, so overriding one changes every caller.
 */
package jp.co.talrilia.sql.context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * SQLの方言を扱うための基底クラス。標準SQLで実装し、製品ごとの SqlContext_* が違う部分を上書きする。
 * <p>
 * 値を埋め込んだ条件式を返すメソッド (toSet、toCondition_* など) は、値を文字列リテラルにするとき
 * getEscapeCharacterMap() の規則でエスケープする。
 */
public abstract class SqlContext {

	/** 製品によって対応が異なる機能 */
	public enum Function {
		/** スクロール可能な結果セット */
		resultSetScroll,
		/** SELECT ... FOR UPDATE */
		selectForUpdate,
	}

	/** 接続先の製品 */
	private final SqlConstants.DatabaseProduct databaseProduct;

	/** 文字列リテラルのエスケープ規則 (標準: ' は '') */
	private Map<Character, String> escapeCharacterMap;

	public SqlContext(SqlConstants.DatabaseProduct databaseProduct) {
		this.databaseProduct = databaseProduct;
	}

	// ========== 基本設定 ==========

	public SqlConstants.DatabaseProduct getDatabaseProduct() {
		return databaseProduct;
	}

	/** 機能に対応していれば true (標準はすべて対応) */
	public boolean isSupported(Function function) {
		// The base reports every Function as supported, so createStatementForScroll requests
		// scrollable result sets unless a subclass returns false.
		return true;
	}

	/** JDBCドライバーのクラス名 */
	public abstract String[] getDriverClassNames();

	/** サーバの既定のポート。サーバを持たない製品は -1 */
	public int getDefaultPort() {
		return -1;
	}

	/** 文字列リテラルの中で置き換える文字とその表現 */
	public Map<Character, String> getEscapeCharacterMap() {
		// Built on first call and reused for every later literal; the base escapes only the single
		// quote, e.g. it's becomes 'it''s'.
		if (escapeCharacterMap == null) {
			escapeCharacterMap = new HashMap<Character, String>();
			escapeCharacterMap.put('\'', "''");
		}
		return escapeCharacterMap;
	}

	/** 予約語なら true。標準では予約語を区別しない */
	public boolean isReservedWord(String word) throws Exception {
		// Returning false means no name is treated as reserved unless a subclass overrides this.
		return false;
	}

	/**
	 * クラスパスの予約語一覧 (このクラスと同じ場所の reserved_word_{label}.txt、1行1語) を小文字で読む。
	 * @param label 一覧の名前 (例: mysql_8)
	 */
	protected List<String> cretaeReservedWordList(String label) throws Exception {
		List<String> list = new ArrayList<String>();
		String name = "reserved_word_" + label + ".txt";
		// A relative resource name resolves in SqlContext's package, so the list file must sit
		// beside this class, not beside a subclass in another package.
		try (InputStream is = SqlContext.class.getResourceAsStream(name)) {
			if (is == null) {
				throw new Exception("Reserved word list not found. name=" + name);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped and entries lowercased, so a lookup must lowercase the
				// word before comparing.
				line = line.trim();
				if (line.length() > 0) {
					list.add(line.toLowerCase());
				}
			}
		}
		return list;
	}

	// ========== DBの構造を取得 ==========

	/** メタデータを検索するときの名前の形 (標準はそのまま) */
	public String reformForMetadata(String objectName) throws Exception {
		return objectName;
	}

	/**
	 * 現在のスキーマのテーブル (またはビュー) の名前を、メタデータの順で返す。
	 * @param view true:ビュー false:テーブル
	 */
	private List<String> getObjectNameList(SqlConnection sqlConn, String objectName, boolean view) throws Exception {
		List<String> list = new ArrayList<String>();
		DatabaseMetaData dmd = sqlConn.getMetaData();
		// Table-name and type patterns are null, so every object in the current catalog and schema
		// is returned and filtered in the loop.
		try (ResultSet rs = dmd.getTables(sqlConn.getCatalog(), sqlConn.getSchema(), null, null)) {
			while (rs.next()) {
				String type = rs.getString("TABLE_TYPE");
				// H2 2.x は "BASE TABLE"、他は "TABLE"
				boolean match = view ? "VIEW".equalsIgnoreCase(type)
						: "TABLE".equalsIgnoreCase(type) || "BASE TABLE".equalsIgnoreCase(type);
				String name = rs.getString("TABLE_NAME");
				// A null objectName means no name filter; otherwise the match ignores case, so
				// "Orders" matches ORDERS.
				if (match && (objectName == null || name.equalsIgnoreCase(objectName))) {
					list.add(name);
				}
			}
		}
		return list;
	}

	/** 現在のスキーマのテーブル名の一覧 */
	public List<String> getTableNameList(SqlConnection sqlConn) throws Exception {
		return getObjectNameList(sqlConn, null, false);
	}

	/** 現在のスキーマのビュー名の一覧 */
	public List<String> getViewNameList(SqlConnection sqlConn) throws Exception {
		return getObjectNameList(sqlConn, null, true);
	}

	/** 現在のスキーマにテーブルまたはビューがあれば true (名前の大文字小文字は区別しない) */
	public boolean existTable(SqlConnection sqlConn, String tableName) throws Exception {
		String name = reformForMetadata(tableName);
		// Tables are searched first; the view search runs only when no table matched.
		return !getObjectNameList(sqlConn, name, false).isEmpty() || !getObjectNameList(sqlConn, name, true).isEmpty();
	}

	/** カラムのSQL型 (java.sql.Types) */
	public int getSqlType(SqlConnection sqlConn, String tableName, String columnName) throws Exception {
		// Indexes are not read since only the type is needed; an unknown table throws inside
		// createModelMetaData before the column lookup.
		MmdModel model = createModelMetaData(sqlConn, tableName, false);
		MmdField field = model.getFieldByColumnName(reformForMetadata(columnName));
		if (field == null) {
			throw new Exception("Column not found. table=" + tableName + " column=" + columnName);
		}
		return field.sqlTypeId;
	}

	/** 行数 */
	public long getRowCount(SqlConnection sqlConn, String tableName) throws Exception {
		// COUNT(*) comes back as whatever Number the driver uses, such as Integer, Long or
		// BigDecimal, and longValue handles each.
		Object value = SqlUtil.getValue(sqlConn, "SELECT COUNT(*) FROM " + tableName);
		return ((Number) value).longValue();
	}

	/** テーブルの定義 (カラムと、主キー・インデックス) を読む */
	public MmdModel createModelMetaData(SqlConnection sqlConn, String tableName) throws Exception {
		return createModelMetaData(sqlConn, tableName, true);
	}

	/**
	 * テーブルの定義をJDBCのメタデータから読む。カラムは位置の順。
	 * @param doGetKey true なら主キー (primaryIndexName) とインデックスも読む
	 */
	public MmdModel createModelMetaData(SqlConnection sqlConn, String tableName, boolean doGetKey) throws Exception {
		// reformForMetadata shapes the name for metadata lookups, while model.tableName keeps the
		// caller's spelling for the SQL generated later.
		String name = reformForMetadata(tableName);
		DatabaseMetaData dmd = sqlConn.getMetaData();
		String catalog = sqlConn.getCatalog();
		String schema = sqlConn.getSchema();
		MmdModel model = new MmdModel();
		model.tableName = tableName;
		try (ResultSet rs = dmd.getColumns(catalog, schema, name, null)) {
			while (rs.next()) {
				// '_' は検索パターンの任意の1文字なので名前を確かめる
				if (!rs.getString("TABLE_NAME").equalsIgnoreCase(name)) {
					continue;
				}
				MmdField field = new MmdField();
				field.tableName = tableName;
				field.columnName = rs.getString("COLUMN_NAME");
				field.tableColumnName = MmdUtil.createTableColumnName(tableName, field.columnName);
				field.sqlTypeId = rs.getInt("DATA_TYPE");
				field.dataSize = rs.getInt("COLUMN_SIZE");
				// DECIMAL_DIGITS is NULL for types it does not apply to; wasNull then keeps the
				// field's existing decimalDigit instead of storing getInt's 0.
				int decimalDigit = rs.getInt("DECIMAL_DIGITS");
				if (!rs.wasNull()) {
					field.decimalDigit = decimalDigit;
				}
				// columnNullableUnknown matches neither branch and leaves nullable as MmdField set
				// it.
				int nullable = rs.getInt("NULLABLE");
				if (nullable == DatabaseMetaData.columnNoNulls) {
					field.nullable = BcConstants.Existence.FALSE.value;
				} else if (nullable == DatabaseMetaData.columnNullable) {
					field.nullable = BcConstants.Existence.TRUE.value;
				}
				field.remarks = rs.getString("REMARKS");
				field.defaultValue = rs.getString("COLUMN_DEF");
				field.ordinalPosition = rs.getInt("ORDINAL_POSITION");
				// dataClass follows the JDBC type, e.g. VARCHAR gives String and NUMERIC gives
				// BigDecimal.
				field.dataClass = SqlUtil.toJavaType(field.sqlTypeId);
				field.dataClassName = field.dataClass.getName();
				model.addField(field);
			}
		}
		// No matching column means no such table or view in the current catalog and schema, so
		// this throws instead of returning an empty model.
		if (model.getFieldCount() == 0) {
			throw new Exception("Table not found. tableName=" + tableName);
		}
		if (doGetKey) {
			readIndexes(dmd, catalog, schema, name, model);
		}
		return model;
	}

	/** 主キーとインデックスを読んで model に入れる */
	private void readIndexes(DatabaseMetaData dmd, String catalog, String schema, String name, MmdModel model)
			throws Exception {
		MmdIndex primary = new MmdIndex();
		// getPrimaryKeys orders rows by column name, so a TreeMap keyed by KEY_SEQ restores the
		// key's column order.
		Map<Integer, String> keyMap = new java.util.TreeMap<Integer, String>();
		try (ResultSet rs = dmd.getPrimaryKeys(catalog, schema, name)) {
			while (rs.next()) {
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(name)) {
					primary.name = rs.getString("PK_NAME");
					keyMap.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				}
			}
		}
		for (String columnName : keyMap.values()) {
			MmdIndexElement element = new MmdIndexElement();
			element.columnName = columnName;
			primary.indexElementList.add(element);
		}
		// A primary index is added only when at least one key column was found; without a
		// driver-supplied constraint name it becomes tableName + "__pk", e.g. orders__pk.
		if (!keyMap.isEmpty()) {
			if (primary.name == null) {
				primary.name = model.tableName + "__pk";
			}
			model.indexMap.put(primary.name, primary);
			model.primaryIndexName = primary.name;
		}
		Map<String, MmdIndex> indexMap = new java.util.LinkedHashMap<String, MmdIndex>();
		// unique is false so both unique and non-unique indexes are returned; approximate is true,
		// so the driver may report inexact values.
		try (ResultSet rs = dmd.getIndexInfo(catalog, schema, name, false, true)) {
			while (rs.next()) {
				String indexName = rs.getString("INDEX_NAME");
				// Rows with no index name or of statistic type describe the table rather than an
				// index and are skipped, as are rows for other tables that matched the name
				// pattern.
				if (indexName == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic
						|| !rs.getString("TABLE_NAME").equalsIgnoreCase(name)) {
					continue;
				}
				// Each index arrives as one row per column; the LinkedHashMap groups them under
				// the index name and keeps first-seen order.
				MmdIndex index = indexMap.get(indexName);
				if (index == null) {
					index = new MmdIndex();
					index.name = indexName;
					indexMap.put(indexName, index);
				}
				MmdIndexElement element = new MmdIndexElement();
				element.columnName = rs.getString("COLUMN_NAME");
				// ASC_OR_DESC is "A", "D" or null; only "D" counts as descending, so null is
				// treated as ascending.
				element.isAscending = !"D".equals(rs.getString("ASC_OR_DESC"));
				index.indexElementList.add(element);
			}
		}
		for (MmdIndex index : indexMap.values()) {
			// 主キーのために作られたインデックス (同じカラム) は除く
			if (!model.indexMap.containsKey(index.name) && !sameColumns(index, model.getPrimaryIndex())) {
				model.indexMap.put(index.name, index);
			}
		}
	}

	private static boolean sameColumns(MmdIndex index1, MmdIndex index2) {
		// Columns are compared position by position ignoring case; a null second index, meaning
		// the model has no primary key, never matches.
		if (index2 == null || index1.indexElementList.size() != index2.indexElementList.size()) {
			return false;
		}
		for (int i = 0; i < index1.indexElementList.size(); i++) {
			if (!index1.indexElementList.get(i).columnName.equalsIgnoreCase(index2.indexElementList.get(i).columnName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 別の製品へ複写するための定義。model の複製で、複写先 (destContext) に型の定義が無い各国語文字型などは基本の型に置き換える。
	 */
	public MmdModel convertModelMetaData(MmdModel model, SqlContext destContext) throws Exception {
		// Types are changed on the clone, so the caller's model keeps its original types.
		MmdModel newModel = model.clone();
		SqlDefinitionCondition cond = SqlDefinitionCondition.createDefault();
		for (int i = 0; i < newModel.getFieldCount(); i++) {
			MmdField field = newModel.getField(i);
			// A type the destination can already define is left unchanged; only types it returns
			// null for reach the switch.
			if (destContext.createColumnTypeDefinition(field, cond) != null) {
				continue;
			}
			// Codes not listed keep their value, so the destination's createCreateTableQuery still
			// throws for them.
			switch (field.sqlTypeId) {
			case Types.NCHAR: field.sqlTypeId = Types.CHAR; break;
			case Types.NVARCHAR: field.sqlTypeId = Types.VARCHAR; break;
			case Types.LONGNVARCHAR: field.sqlTypeId = Types.LONGVARCHAR; break;
			case Types.NCLOB: field.sqlTypeId = Types.CLOB; break;
			case Types.BIT: field.sqlTypeId = Types.BOOLEAN; break;
			case Types.FLOAT: field.sqlTypeId = Types.DOUBLE; break;
			case Types.TIMESTAMP_WITH_TIMEZONE: field.sqlTypeId = Types.TIMESTAMP; break;
			case Types.TIME_WITH_TIMEZONE: field.sqlTypeId = Types.TIME; break;
			default: break;
			}
		}
		return newModel;
	}

	// ========== データ型 ==========

	/**
	 * カラムの型定義。例: VARCHAR 20 は "VARCHAR(20)"。この製品で定義できない型は null。
	 */
	public String createColumnTypeDefinition(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		// Numeric and text types go to the overridable type_ methods first; the switch covers
		// everything else.
		if (SqlUtil.isNumber(mmdField.sqlTypeId)) {
			return type_NUMBER(mmdField, cond);
		} else if (SqlUtil.isText(mmdField.sqlTypeId)) {
			return type_CHAR(mmdField, cond);
		}
		switch (mmdField.sqlTypeId) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return type_BINARY(mmdField, cond);
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			// null tells convertModelMetaData and createCreateTableQuery that this product cannot
			// define the type.
			return null;
		}
	}

	/** 数値型の定義 */
	public String type_NUMBER(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		switch (mmdField.sqlTypeId) {
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "DOUBLE PRECISION";
		case Types.NUMERIC:
		case Types.DECIMAL:
			// A negative decimalDigit is raised to 0, e.g. dataSize 10 and decimalDigit -1 give
			// DECIMAL(10, 0).
			return "DECIMAL(" + mmdField.dataSize + ", " + Math.max(mmdField.decimalDigit, 0) + ")";
		default:
			return null;
		}
	}

	/** 文字型の定義 */
	public String type_CHAR(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		switch (mmdField.sqlTypeId) {
		case Types.CHAR:
		case Types.NCHAR:
			// NCHAR is written as plain CHAR here; a size of 0 or less gives bare CHAR.
			return "CHAR" + SqlUtil.toSizeStr(mmdField.dataSize);
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			// LONGVARCHAR and the national variants all become VARCHAR with the column size, e.g.
			// size 200 gives VARCHAR(200).
			return "VARCHAR" + SqlUtil.toSizeStr(mmdField.dataSize);
		case Types.CLOB:
		case Types.NCLOB:
			return "CLOB";
		default:
			return null;
		}
	}

	/** バイナリ型の定義 */
	public String type_BINARY(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		switch (mmdField.sqlTypeId) {
		case Types.BINARY:
			return "BINARY" + SqlUtil.toSizeStr(mmdField.dataSize);
		case Types.VARBINARY:
			return "VARBINARY" + SqlUtil.toSizeStr(mmdField.dataSize);
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "BLOB";
		default:
			return null;
		}
	}

	/**
	 * JDBCの値を製品によらない型にする: CLOB は文字列、BLOB はバイト列、他はそのまま。
	 */
	public Object toCommonTypeValue(Object sqlData) throws Exception {
		if (sqlData instanceof Clob) {
			Clob clob = (Clob) sqlData;
			// Same LOB handling as SqlUtil.getValue: whole content from position 1, length cast to
			// int.
			return clob.getSubString(1, (int) clob.length());
		} else if (sqlData instanceof Blob) {
			Blob blob = (Blob) sqlData;
			return blob.getBytes(1, (int) blob.length());
		}
		return sqlData;
	}

	// ========== テーブル操作 ==========

	/**
	 * CREATE TABLE 文。
	 * @param lineBreak true ならカラムごとに改行する
	 */
	public String createCreateTableQuery(MmdModel mmdModel, boolean lineBreak, SqlDefinitionCondition cond)
			throws Exception {
		// With lineBreak false, lineSep is empty and the statement comes out on one line.
		String lineSep = lineBreak ? System.lineSeparator() : "";
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(mmdModel.tableName).append(" (").append(lineSep);
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField field = mmdModel.getField(i);
			String definition = createColumnTypeDefinition(field, cond);
			if (definition == null) {
				throw new Exception("Not supported type. column=" + field.columnName + " sqlTypeId=" + field.sqlTypeId);
			}
			// The separator goes before every column except the first.
			if (i > 0) {
				sb.append(", ").append(lineSep);
			}
			sb.append(field.columnName).append(" ").append(definition);
			// Only an explicit FALSE writes NOT NULL; unknown nullability writes no constraint.
			if (field.nullable == BcConstants.Existence.FALSE.value) {
				sb.append(" NOT NULL");
			}
		}
		// The key text carries its own trailing lineSep, so the else branch adds one only when
		// there is no key, keeping the closing parenthesis on its own line in both cases.
		String primaryKey = createCreateTableQuery_primaryKey(mmdModel, lineSep);
		if (primaryKey.length() > 0) {
			sb.append(", ").append(lineSep).append(primaryKey);
		} else {
			sb.append(lineSep);
		}
		sb.append(")");
		return sb.toString();
	}

	/** CREATE TABLE の主キー制約 ("CONSTRAINT 名前 PRIMARY KEY (カラム)" + lineSep)。主キーが無ければ "" */
	public String createCreateTableQuery_primaryKey(MmdModel mmdModel, String lineSep) throws Exception {
		MmdIndex primaryKey = mmdModel.getPrimaryIndex();
		if (primaryKey == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("CONSTRAINT ").append(primaryKey.name).append(" PRIMARY KEY (");
		for (int i = 0; i < primaryKey.indexElementList.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(primaryKey.indexElementList.get(i).columnName);
		}
		sb.append(")").append(lineSep);
		return sb.toString();
	}

	/** 主キー以外のインデックスを作成する */
	public void createIndex(SqlConnection sqlConn, MmdModel mmdModel, BcLogger logger) throws Exception {
		for (MmdIndex index : mmdModel.indexMap.values()) {
			// The primary key index is skipped because createCreateTableQuery already defines it
			// as a constraint.
			if (index.name.equals(mmdModel.primaryIndexName)) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE INDEX ").append(index.name).append(" ON ").append(mmdModel.tableName).append(" (");
			for (int i = 0; i < index.indexElementList.size(); i++) {
				MmdIndexElement element = index.indexElementList.get(i);
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(element.columnName);
				if (!element.isAscending) {
					sb.append(" DESC");
				}
			}
			sb.append(")");
			// Each statement is logged before it runs, so a failing index shows its SQL; indexes
			// created before the failure remain.
			logger.info("query=" + sb);
			SqlUtil.executeUpdate(sqlConn, sb.toString());
		}
	}

	public void dropTable(SqlConnection sqlConn, String tableName) throws Exception {
		SqlUtil.executeUpdate(sqlConn, "DROP TABLE " + tableName);
	}

	public int truncateTable(SqlConnection sqlConn, String tableName) throws Exception {
		return SqlUtil.executeUpdate(sqlConn, "TRUNCATE TABLE " + tableName);
	}

	/** 全行を削除し、件数を返す */
	public int deleteAllRow(SqlConnection sqlConn, String tableName) throws Exception {
		return SqlUtil.executeUpdate(sqlConn, "DELETE FROM " + tableName);
	}

	/**
	 * バイナリカラムにストリームの内容を書く (値はパラメータで渡す)。
	 * @param where 対象行の条件 (例: "id = 1")
	 */
	public void putBinary(SqlConnection sqlConn, String tableName, String columnName, String where, InputStream is,
			int length) throws Exception {
		// tableName, columnName and where go into the SQL text unchanged; only the binary data is
		// bound as a parameter.
		String query = "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + where;
		try (PreparedStatement stmt = sqlConn.prepareStatement(query)) {
			// length tells the driver how many bytes to read from the stream.
			stmt.setBinaryStream(1, is, length);
			stmt.executeUpdate();
		}
	}

	// ========== SQL文生成 ==========

	/** 結果セットを前後に動かせるステートメント (未対応の製品は順方向のみ) */
	public SqlStatement createStatementForScroll(SqlConnection sqlConn) throws Exception {
		if (isSupported(Function.resultSetScroll)) {
			// Scrolling is read-only and insensitive; a product that reports no scroll support
			// gets the default forward-only statement.
			return sqlConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}
		return sqlConn.createStatement();
	}

	/**
	 * SELECT文を組み立てる。選択カラムが無ければ *。rowOffset は何行目から (1から) 取るか。
	 * 例: 列 a、FROM t、rowLimit 10、rowOffset 11 は H2 で "SELECT a FROM t LIMIT 10 OFFSET 10"。
	 */
	public String buildSelectQuery(SqlSelectQuery selectQuery) throws Exception {
		StringBuilder sb = new StringBuilder("SELECT ");
		List<String> columnList = selectQuery.getSelectColumnList();
		sb.append(columnList.isEmpty() ? "*" : String.join(", ", columnList));
		sb.append(" FROM ").append(selectQuery.getFromClause());
		String where = selectQuery.toWhereClause();
		// toWhereClause returns "" when there are no conditions, and WHERE is then omitted.
		if (where.length() > 0) {
			sb.append(" WHERE ").append(where);
		}
		if (!selectQuery.getGroupByList().isEmpty()) {
			sb.append(" GROUP BY ").append(String.join(", ", selectQuery.getGroupByList()));
		}
		if (!selectQuery.getOrderByList().isEmpty()) {
			sb.append(" ORDER BY ").append(String.join(", ", selectQuery.getOrderByList()));
		}
		// rowOffset counts rows from 1 and is turned into a skip count: rowOffset 11 skips 10
		// rows, and 0 or 1 skips none.
		return setLimit(sb.toString(), selectQuery.rowLimit, Math.max(selectQuery.rowOffset - 1, 0));
	}

	/** 取得行数の上限を付ける */
	public String setLimit(String srcSql, long limit) throws Exception {
		return setLimit(srcSql, limit, 0);
	}

	/**
	 * 取得行数の上限と読み飛ばす行数を付ける (標準SQL: OFFSET n ROWS FETCH FIRST m ROWS ONLY)。0以下は付けない。
	 */
	public String setLimit(String srcSql, long limit, long offset) throws Exception {
		StringBuilder sb = new StringBuilder(srcSql);
		// Standard order puts OFFSET before FETCH FIRST, e.g. limit 10 with offset 20 appends "
		// OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY".
		if (offset > 0) {
			sb.append(" OFFSET ").append(offset).append(" ROWS");
		}
		if (limit > 0) {
			sb.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
		}
		return sb.toString();
	}

	/**
	 * PreparedStatement 用の INSERT 文。例: "INSERT INTO t (a, b)" + lineSep + "VALUES (?, ?)"。
	 * @param withColumnNames false ならカラム名の並びを省く
	 */
	public String createInsertQueryForPrepareStatement(MmdModel mmdModel, String lineSep, boolean withColumnNames)
			throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// Names and placeholders are built in the same field order, so parameter n binds field n -
		// 1.
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			if (i > 0) {
				names.append(", ");
				values.append(", ");
			}
			names.append(mmdModel.getField(i).columnName);
			values.append("?");
		}
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(mmdModel.tableName);
		if (withColumnNames) {
			sb.append(" (").append(names).append(")");
		}
		sb.append(lineSep).append("VALUES (").append(values).append(")");
		return sb.toString();
	}

	/**
	 * 他の製品用のSQLをこの製品用に書き換える (標準は書き換えない)。
	 * @param varMap 変数
	 * @param baseSqlContext 元の製品
	 */
	public String convertSql(String srcSql, Map<String, String> varMap, SqlContext baseSqlContext) throws Exception {
		return srcSql;
	}

	// ========== 値 ==========

	/** 更新で使う日時の書式 */
	public String getTimestampFormatForUpdate() {
		return "yyyy-MM-dd HH:mm:ss.SSS";
	}

	/** 条件で使う日付の書式 */
	public String getDateFormatForCondition() {
		return "yyyy-MM-dd";
	}

	/** 条件で使う日時の書式 */
	public String getDateTimeFormatForCondition() {
		return "yyyy-MM-dd HH:mm:ss.SSS";
	}

	/** 文字列を引用符で囲んだリテラルにする */
	private String toStringLiteral(String value) {
		return toStringLiteral(value, false);
	}

	/**
	 * 文字列を引用符で囲んだリテラルにする。likePattern なら LIKE のワイルドカード (% _) はエスケープしない
	 */
	private String toStringLiteral(String value, boolean likePattern) {
		Map<Character, String> map = getEscapeCharacterMap();
		// Capacity covers the value plus two quotes; escapes can grow the builder past it.
		StringBuilder sb = new StringBuilder(value.length() + 2).append('\'');
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// In a LIKE pattern, % and _ bypass the escape map even if a subclass maps them, so
			// they keep their wildcard meaning.
			String esc = likePattern && (ch == '%' || ch == '_') ? null : map.get(ch);
			if (esc == null) {
				sb.append(ch);
			} else {
				sb.append(esc);
			}
		}
		return sb.append('\'').toString();
	}

	/** バイナリのリテラル (標準: X'16進') */
	public String createBinaryInsert(byte[] value) throws Exception {
		StringBuilder sb = new StringBuilder("X'");
		for (byte b : value) {
			// b & 0xff makes the byte unsigned, so -1 prints as ff rather than ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.append("'").toString();
	}

	/**
	 * 値をSQLのリテラルにする。例: null は NULL、"it's" は 'it''s'、90.0 は 90.0、true は TRUE、
	 * Calendar は更新用の日時書式の文字列、byte[] は createBinaryInsert。
	 */
	public String toSet(Object value) throws Exception {
		if (value == null) {
			return "NULL";
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		} else if (value instanceof Number) {
			return value.toString();
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
		} else if (value instanceof Calendar) {
			// Calendars and dates become quoted strings in the update format, yyyy-MM-dd
			// HH:mm:ss.SSS in the base class.
			return toStringLiteral(BcTimeUtil.toString((Calendar) value, getTimestampFormatForUpdate()));
		} else if (value instanceof java.util.Date) {
			return toStringLiteral(BcTimeUtil.toString(((java.util.Date) value).getTime(), getTimestampFormatForUpdate()));
		} else if (value instanceof byte[]) {
			return createBinaryInsert((byte[]) value);
		}
		// Any other object, including String, is quoted from its toString and escaped.
		return toStringLiteral(value.toString());
	}

	// ========== 条件 ==========

	/** 部分一致などで使う任意の文字列のワイルドカード */
	public String getWildCard() {
		return "%";
	}

	/** LIKE のエスケープ文字 (\) の指定 */
	private String likeEscape() throws Exception {
		// toSet quotes the backslash through the escape map; the base map leaves it alone, giving
		// " ESCAPE '\'".
		return " ESCAPE " + toSet("\\");
	}

	/**
	 * カラム名の後に続ける比較。例: ("=", "a") は " = 'a'"、("=", null) は " IS NULL"。
	 */
	public String toCondition_string(String operator, String value) throws Exception {
		if (value == null) {
			// With a null value, "=" becomes IS NULL and any other operator becomes IS NOT NULL.
			return "=".equals(operator) ? " IS NULL" : " IS NOT NULL";
		}
		return " " + operator + " " + toSet(value);
	}

	/** キーワードの一致条件。例: "name = 'abc'" */
	public String createKeywordClause(String columnName, String keyword) throws Exception {
		return columnName + toCondition_string("=", keyword);
	}

	/**
	 * カラム名の後に続ける LIKE 条件 (小文字にしたパターン。\ はエスケープ文字)。例: "a%" は " LIKE 'a%' ESCAPE '\'"。
	 */
	public String toPatternMatch(String pattern) throws Exception {
		// Only the pattern is lowercased; the column expression the caller writes before it is
		// left as is, and wildcards in the pattern stay active.
		return " LIKE " + toStringLiteral(pattern.toLowerCase(), true) + likeEscape();
	}

	/**
	 * 値ごとのパターン一致条件を論理演算でつなぐ。値の中の % _ \ は文字として扱う。
	 * 例: ("name", partialMatch, true, false, [a, b]) は
	 * "(LOWER(name) LIKE '%a%' ESCAPE '\' OR LOWER(name) LIKE '%b%' ESCAPE '\')"。
	 * @param patternMatch 一致の種類 (null は部分一致)
	 * @param ignoreCase true なら大文字小文字を区別しない
	 * @param isAnd true なら AND、false なら OR でつなぐ
	 */
	public String createPatternMatchClause(String columnName, SqlConstants.PatternMatch patternMatch, boolean ignoreCase,
			boolean isAnd, List<String> valueList) throws Exception {
		List<String> clauseList = new ArrayList<String>();
		for (String value : valueList) {
			// The backslash is escaped first so the ones added for % and _ are not doubled again,
			// e.g. 50%_ becomes 50\%\_.
			String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			String pattern;
			// A null patternMatch, or any kind other than forward or backward, takes the partial
			// match with wildcards at both ends.
			if (patternMatch == SqlConstants.PatternMatch.forwardMatch) {
				pattern = escaped + getWildCard();
			} else if (patternMatch == SqlConstants.PatternMatch.backwardMatch) {
				pattern = getWildCard() + escaped;
			} else {
				pattern = getWildCard() + escaped + getWildCard();
			}
			if (ignoreCase) {
				// ignoreCase lowercases both the column, via LOWER, and the pattern; lowercasing
				// leaves the escape backslashes unchanged.
				clauseList.add("LOWER(" + columnName + ") LIKE " + toStringLiteral(pattern.toLowerCase(), true) + likeEscape());
			} else {
				clauseList.add(columnName + " LIKE " + toStringLiteral(pattern, true) + likeEscape());
			}
		}
		String clause = String.join(isAnd ? " AND " : " OR ", clauseList);
		// Parentheses are added only for two or more clauses, so the AND or OR stays grouped when
		// the result is combined with other conditions; an empty valueList gives "".
		return clauseList.size() > 1 ? "(" + clause + ")" : clause;
	}

	/** 両端を含む範囲の条件。片方が無ければ >= か <=、両方無ければ "" */
	private static String between(String columnName, String from, String to) {
		// null and empty strings both mean no bound.
		boolean hasFrom = from != null && from.length() > 0;
		boolean hasTo = to != null && to.length() > 0;
		if (hasFrom && hasTo) {
			return columnName + " BETWEEN " + from + " AND " + to;
		} else if (hasFrom) {
			return columnName + " >= " + from;
		} else if (hasTo) {
			return columnName + " <= " + to;
		}
		return "";
	}

	/** 数値の範囲 (from、to は数値リテラル、空は上限または下限なし) */
	public String toCondition_between_number(String columnName, String from, String to) throws Exception {
		// from and to are inserted as written, without quoting.
		return between(columnName, from, to);
	}

	/** 文字列の範囲 (空は上限または下限なし) */
	public String toCondition_between_string(String columnName, String from, String to) throws Exception {
		// Bounds are quoted through toSet, e.g. from a and to m give "col BETWEEN 'a' AND 'm'".
		return between(columnName, from == null || from.isEmpty() ? null : toSet(from),
				to == null || to.isEmpty() ? null : toSet(to));
	}

	/**
	 * 真偽値の条件。例: (flag, false, true) は "(flag = FALSE OR flag IS NULL)"。
	 * @param nullAsFalse true なら NULL を偽として扱う
	 */
	public String toCondition_boolean(String columnName, Boolean value, boolean nullAsFalse) throws Exception {
		// With nullAsFalse, a null value becomes FALSE and the result matches FALSE and NULL rows;
		// without it, a null value gives "col = NULL".
		if (value == null && nullAsFalse) {
			value = Boolean.FALSE;
		}
		String clause = columnName + " = " + toSet(value);
		// nullAsFalse is checked first, and value is non-null whenever it is true, so unboxing
		// happens only then.
		if (nullAsFalse && !value.booleanValue()) {
			return "(" + clause + " OR " + columnName + " IS NULL)";
		}
		return clause;
	}

	/** 日付の期間 (両端を含む、null は上限または下限なし) */
	public String toCondition_period_date(String columnName, Calendar from, Calendar to) throws Exception {
		String pattern = getDateFormatForCondition();
		// Each bound is formatted with getDateFormatForCondition and quoted by toSet before being
		// handed to between.
		return between(columnName, from == null ? null : toSet(BcTimeUtil.toString(from, pattern)),
				to == null ? null : toSet(BcTimeUtil.toString(to, pattern)));
	}

	/** 日時の期間 (両端を含む、null は上限または下限なし) */
	public String toCondition_period_datetime(String columnName, Calendar from, Calendar to) throws Exception {
		String pattern = getDateTimeFormatForCondition();
		return between(columnName, from == null ? null : toSet(BcTimeUtil.toString(from, pattern)),
				to == null ? null : toSet(BcTimeUtil.toString(to, pattern)));
	}

	/** yyyyMMdd の整数で持つ日付の期間 (0以下は上限または下限なし) */
	public String toCondition_period_yyyyMMdd(String columnName, int from, int to) throws Exception {
		// A bound of 0 or less is dropped, e.g. from 0 and to N give "col <= N".
		return between(columnName, from > 0 ? Integer.toString(from) : null, to > 0 ? Integer.toString(to) : null);
	}

	/**
	 * 開始・終了カラム (yyyyMMdd の整数) の期間が from〜to と重なる条件。例: "(s <= 20241231 AND e >= 20240101)"。
	 */
	public String periodOverlap_yyyyMMdd(String startColumnName, String endColumnName, int from, int to)
			throws Exception {
		// Two ranges overlap when each starts no later than the other ends; unlike
		// toCondition_period_yyyyMMdd, 0 is not treated as an open bound here.
		return "(" + startColumnName + " <= " + to + " AND " + endColumnName + " >= " + from + ")";
	}

	// ========== 関数 ==========

	/** 文字列の長さ */
	public String func_length(String exp) throws Exception {
		return "LENGTH(" + exp + ")";
	}

	/** 部分文字列 (begin は1から、length が0以下なら末尾まで) */
	public String func_substring(String exp, int begin, int length) throws Exception {
		// A length of 0 or less omits the third argument, e.g. (name, 3, -1) gives SUBSTRING(name,
		// 3).
		return "SUBSTRING(" + exp + ", " + begin + (length > 0 ? ", " + length : "") + ")";
	}

	/** 末尾までの部分文字列 (begin は1から) */
	public String func_substring(String exp, int begin) throws Exception {
		return func_substring(exp, begin, -1);
	}
}
