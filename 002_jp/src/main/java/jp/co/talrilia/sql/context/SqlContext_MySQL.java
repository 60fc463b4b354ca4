/*
 * Adapts SqlContext to MySQL. It supplies the default port and a lazily built, cached escape map
 * and reserved-word list. It also chooses number, character and binary column types by declared
 * size, and builds LIMIT/OFFSET clauses, MID-based substrings, the primary-key clause and
 * hex-encoded binary literals. createReservedWordList reads reserved keywords from
 * information_schema over a live connection and lower-cases them, the same case isReservedWord
 * compares in.
 */
package jp.co.talrilia.sql.context;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;

import org.apache.commons.codec.binary.Hex;

/**
 * SQLの方言を扱うためのクラス
 *
 */

public class SqlContext_MySQL extends SqlContext {

	// ========================================
	//
	// 定数
	//
	// ========================================
	/** ドライバクラス名 */
	public static final String DRIVER_CLASS_NAME 			= "com.mysql.jdbc.Driver";
	/** ドライバクラス名(v8用) */
	public static final String DRIVER_CLASS_NAME_v8 		= "com.mysql.cj.jdbc.Driver";
	/** ドライバクラス名の配列 */
	public static final String[] DRIVER_CLASS_NAMES = { 
		DRIVER_CLASS_NAME
	};
	/** ポートのデフォルト値(3306) */
	public static final int PORT_DEFAULT  	 		= 3306;

	/**
	 * Built on the first getEscapeCharacterMap call and returned as the same instance afterward.
	 */
	private Map<Character, String> escapeCharacterMap;
	
	public SqlContext_MySQL(SqlConstants.DatabaseProduct dbProduct) {
		super(dbProduct);
	}

	

	/** @see jp.co.talrilia.sql.context.SqlContext#getDriverClassNames() */
	@Override
	public String[] getDriverClassNames() {
		return DRIVER_CLASS_NAMES;
	}

	/**
	 * @see jp.co.talrilia.sql.context.SqlContext#getDefaultPort()
	 */
	@Override
	public int getDefaultPort() {
		return PORT_DEFAULT;
	}

	/**
	 * Read only while the escape map is first built, so changing it after the first
	 * getEscapeCharacterMap call has no effect on the cached map.
	 */
	boolean NO_BACKSLASH_ESCAPES = true;

	private List<String> reservedWordList;

	/** @see jp.co.talrilia.sql.context.SqlContext#getEscapeCharacterMap() */
	@Override
	public Map<Character, String> getEscapeCharacterMap() {

		if (escapeCharacterMap == null) {

			escapeCharacterMap = new HashMap<Character, String>();

			// The one-character backslash string used as the escape prefix for every entry except,
			// when the flag is true, the two quote characters.
			String reverseSolidus = String.valueOf(BcUnicode.reverseSolidus.char_);

			escapeCharacterMap.put(BcUnicode.BS.char_,				reverseSolidus + BcUnicode.BS.char_);
			escapeCharacterMap.put(BcUnicode.HT.char_,				reverseSolidus + BcUnicode.HT.char_);
			escapeCharacterMap.put(BcUnicode.LF.char_,				reverseSolidus + BcUnicode.LF.char_);
			escapeCharacterMap.put(BcUnicode.FF.char_,				reverseSolidus + BcUnicode.FF.char_);
			escapeCharacterMap.put(BcUnicode.CR.char_,				reverseSolidus + BcUnicode.CR.char_);
			escapeCharacterMap.put(BcUnicode.percentSign.char_,		reverseSolidus + BcUnicode.percentSign.char_);
			escapeCharacterMap.put(BcUnicode.reverseSolidus.char_,	reverseSolidus + BcUnicode.reverseSolidus.char_);
			escapeCharacterMap.put(BcUnicode.SUB.char_,				reverseSolidus + BcUnicode.SUB.char_);

			// With the flag true, quotes are escaped by doubling, so an apostrophe maps to two
			// apostrophes. With it false, they get a backslash prefix like the control characters
			// above.
			if (NO_BACKSLASH_ESCAPES) {
				escapeCharacterMap.put(BcUnicode.quotationMark.char_,	BcUnicode.quotationMark.char_	+ "" + BcUnicode.quotationMark.char_);
				escapeCharacterMap.put(BcUnicode.apostrophe.char_,		BcUnicode.apostrophe.char_		+ "" + BcUnicode.apostrophe.char_);
			} else {
				escapeCharacterMap.put(BcUnicode.quotationMark.char_,	reverseSolidus + BcUnicode.quotationMark.char_);
				escapeCharacterMap.put(BcUnicode.apostrophe.char_,		reverseSolidus + BcUnicode.apostrophe.char_);
			}
		}

		return escapeCharacterMap;

	}

	// ========================================
	//
	// テーブル定義
	// データ型
	//
	// ========================================
	@Override
	public String type_NUMBER(MmdField mmdField, SqlDefinitionCondition cond) throws Exception {
		
		String definition = null;

		switch (mmdField.sqlTypeId) {
        	// TINYINT is widened to SMALLINT; all types not listed here use the base mapping.
        	case Types.TINYINT:
        		definition = "SMALLINT";
        		break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // MySQL allows a precision of at most 65. For example, dataSize 10 with
                // decimalDigit 2 gives "NUMERIC(10, 2)". A larger size leaves definition null, and
                // null is returned.
                if (mmdField.dataSize <= 65) {
                    definition = "NUMERIC(" + mmdField.dataSize + ", " + mmdField.decimalDigit + ")";
                }
                break;
            default:
                return super.type_NUMBER(mmdField, cond);
        }

		return definition;
	}

	/**
	 * @see jp.co.talrilia.sql.context.SqlContext#type_CHAR(jp.co.talrilia.base.mmd.MmdField,
	 *      jp.co.talrilia.sql.SqlDefinitionCondition)
	 */
	@Override
	public String type_CHAR(MmdField mmdField, SqlDefinitionCondition condition) throws Exception {

		String definition = null;

		int size = mmdField.dataSize;

		switch (mmdField.sqlTypeId) {
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				// 0xFFFF / 4 is 16383. Sizes up to 16383 become VARCHAR(n), 16384 to 65535 become
				// TEXT, sizes up to 16777255 become MEDIUMTEXT, and anything larger becomes
				// LONGTEXT; for example, 20000 maps to TEXT.
				if (size <= 0xFFFF / 4) {
					definition = "VARCHAR" + SqlUtil.toSizeStr(size);
				} else if (size <= 0xFFFF) {
					definition = "TEXT";
				} else if (size <= 16777255) {
					definition = "MEDIUMTEXT";
				} else {
					definition = "LONGTEXT";
				}
				break;
			case Types.CHAR:
			case Types.NCHAR:
				// Fixed-length character sizes are clamped to 255, so a size of 300 is emitted
				// with 255.
				if (size > 255) {
					size = 255;
				}
				definition = "CHAR" + SqlUtil.toSizeStr(size);
				break;
			case Types.CLOB:
			case Types.NCLOB:
				// Large-object text gets an extra TINYTEXT tier for sizes up to 255, unlike the
				// VARCHAR branch. Types not in this switch return null.
				if (size <= 0xFF) {
					definition = "TINYTEXT";
				} else if (size <= 0xFFFF) {
					definition = "TEXT";
				} else if (size <= 16777255) {
					definition = "MEDIUMTEXT";
				} else {
					definition = "LONGTEXT";
				}
				break;
		}

		return definition;
	}

	/** @see jp.co.talrilia.sql.context.SqlContext#type_BINARY(jp.co.talrilia.base.mmd.MmdField, jp.co.talrilia.sql.SqlDefinitionCondition) */
	@Override
	public String type_BINARY(MmdField mmdField, SqlDefinitionCondition condition) throws Exception {

		String definition = null;

		int size = mmdField.dataSize;

		switch (mmdField.sqlTypeId) {
			case Types.BLOB:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// Variable binary and BLOB types share one size ladder, starting at BLOB for sizes
				// up to 65535.
				if (size <= 0xFFFF) {
					definition = "BLOB";
				} else if (size <= 16777255) {
					definition = "MEDIUMBLOB";
				} else {
					definition = "LONGBLOB";
				}
				break;
			case Types.BINARY:
				// BINARY is clamped to 255 like CHAR. Any other type id leaves the result null.
				if (size > 255) {
					size = 255;
				}
				definition = "BINARY" + SqlUtil.toSizeStr(size);
				break;
		}

		return definition;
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

	/** @see jp.co.talrilia.sql.context.SqlContext#setLimit(java.lang.String, long, long) */
	@Override
	public String setLimit(String srcSql, long limit, long offset) throws Exception {
		// Matches the H2 version: "<sql> LIMIT 10 OFFSET 20" for limit 10 and offset 20, with a
		// non-positive value dropping its clause.
		StringBuilder sb = new StringBuilder(srcSql.length() + 20);

		sb.append(srcSql);

		if (limit > 0){
			sb.append(" LIMIT " + limit);
		}

		if (offset > 0){
			sb.append(" OFFSET " + offset);
		}

		return sb.toString();
	}
	
	
	// ========================================
	//
	// SQL関数
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#func_substring(java.lang.String, int, int) */
	@Override
	public String func_substring(String targetExp, int startPosition, int length)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		// For example, ("name", 2, 3) gives "MID(name,2,3)". A length of zero or less omits the
		// third argument, so the rest of the string from startPosition is taken.
		sb.append("MID(");
		sb.append(targetExp);
		sb.append("," + startPosition);
		if (length > 0) {
			sb.append("," + length);
		}
		sb.append(")");
		return sb.toString();
	}
	/** @see jp.co.talrilia.sql.context.SqlContext#func_substring(java.lang.String, int) */
	@Override
	public String func_substring(String targetExp, int startPosition)
			throws Exception {
		// Passes -1 so the three-argument form leaves out the length.
		return func_substring(targetExp, startPosition, -1);
	}
	// ========================================
	//
	// テーブル定義
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#createCreateTableQuery_primaryKey(jp.co.talrilia.base.mmd.MmdModel, java.lang.String) */
	@Override
	public String createCreateTableQuery_primaryKey(MmdModel mmdModel, String lineSep)
			throws Exception {
		StringBuilder sb = new StringBuilder();

		// With no primary index the result is an empty string, and no line separator is added.
		MmdIndex primaryKey = mmdModel.getPrimaryIndex();
		if (primaryKey != null) {
			sb.append("PRIMARY KEY");
			sb.append(" (");
			// Column names are joined in index order with ", " and are not quoted. For example, id
			// and seq give "PRIMARY KEY (id, seq)" followed by lineSep.
			for (int i = 0; i < primaryKey.indexElementList.size(); i++) {
				MmdIndexElement indexElement = primaryKey.indexElementList.get(i);
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(indexElement.columnName);
			}
			sb.append(")");
			sb.append(lineSep);
		}

		return sb.toString();
	}
	
	// ========================================
	//
	// 値の変換
	//
	// ========================================

	@Override
	public String createBinaryInsert(byte[] value) throws Exception {
		// Hex.encodeHex produces lower-case hex digits, so bytes 0x0A and 0xFF become "0aff". That
		// text is then quoted by BcStringUtil.singleQuotation inside UNHEX(...).
		String hex = new String(Hex.encodeHex(value));
		return "UNHEX(" + BcStringUtil.singleQuotation(hex) + ")";
	}
	
	// ========================================
	//
	// DBの構造を取得
	//
	// ========================================
	/** @see jp.co.talrilia.sql.context.SqlContext#isReservedWord(java.lang.String) */
	@Override
	public boolean isReservedWord(String word) throws Exception {
		// The list is loaded once under the "mysql_8" label and then reused without a database
		// query.
		if (reservedWordList == null) {
			final String label = "mysql_8";
			reservedWordList = cretaeReservedWordList(label);
		}

		// The word is lower-cased before lookup, so the match ignores case only if the cached list
		// holds lower-case entries. A null word throws.
		return reservedWordList.contains(word.toLowerCase()) ;
	}
	
	/**
	 * DBから予約語の一覧を小文字で取得する
	 */
	public List<String> createReservedWordList(SqlConnection sqlConn) throws Exception {
		List<String> strList = new ArrayList<String>();
		String query = "SELECT word FROM information_schema.KEYWORDS WHERE reserved = 1";
		
		// The query's values are collected into strList, which the loop then normalizes.
		SqlUtil.getValueCollection(sqlConn, query, 1, strList);
		
		for (int i = 0 ; i < strList.size() ;i++)
		{
			final String word = strList.get(i);
			// Lower-cases each entry in place, keeping the query's order, so results match
			// isReservedWord's lower-case comparison.
			strList.set(i, word.toLowerCase());		
		}
		
		return strList;
	}
	
}
