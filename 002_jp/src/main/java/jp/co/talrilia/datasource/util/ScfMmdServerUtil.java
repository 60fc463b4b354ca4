package jp.co.talrilia.datasource.util;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.util.BcRegexUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.sql.SqlUtil;

/**
 * サーバ側用のMmdユーティリティ
 */
public final class ScfMmdServerUtil {
	/** ｺﾝｽﾄﾗｸﾀ */
	private ScfMmdServerUtil() {
	}

	/**
	 * MmdField編集その1
	 * 
	 * @param rsmd ResultSetMetaData
	 * @param columnIndex ResultSetMetaDataのカラムindex
	 * @param mmdField MmdField
	 * @throws Exception 例外エラー
	 */
	public static void setMmdField1(ResultSetMetaData rsmd, int columnIndex, MmdField mmdField) throws Exception {
		//大文字から小文字へ変換
		mmdField.columnName = BcStringUtil.toLowerCase(rsmd.getColumnName(columnIndex));
		mmdField.tableName = BcStringUtil.toLowerCase(rsmd.getTableName(columnIndex));

		// sqlTypeId must be set before toJavaType below, which derives the Java class from it.
		mmdField.sqlTypeId = rsmd.getColumnType(columnIndex);
		mmdField.dataSize = rsmd.getPrecision(columnIndex);

		mmdField.dataClass = SqlUtil.toJavaType(mmdField.sqlTypeId);
		mmdField.dataClassName = mmdField.dataClass.getName();
		// Only integral and decimal number classes take the scale as decimal digits. Float and
		// double columns keep their default digits.
		if (Number.class.isAssignableFrom(mmdField.dataClass) && !BcNumberUtil.isFloatingaPointClass(mmdField.dataClass)) {
			MmdUtil.setDecimalDigits(mmdField, rsmd.getScale(columnIndex));
		}
	}

	/**
	 * MmdField編集その2
	 * 
	 * @param mmdField MmdField
	 * @param columnIndex ResultSetMetaDataのカラムindex
	 * @param rsmdSupplement 追加情報クラス
	 * @throws Exception 例外エラー
	 */
	public static void setMmdField2(MmdField mmdField, int columnIndex, EtcRsmdSupplement rsmdSupplement) throws Exception {
		String columnAliasOrigun = null;
		if (rsmdSupplement != null) {
			// Looked up by the lower-cased table name from setMmdField1, so the map keys must be
			// lower-case.
			mmdField.tableAlias = rsmdSupplement.tableAliasMap.get(mmdField.tableName);
			// The key uses the lower-cased column name and a zero-based position. For example,
			// column "id" at JDBC index 3 gives "id-2", so the map must be built with the same
			// form.
			String key = mmdField.columnName + "-" + (columnIndex - 1);
			String tmpStr = rsmdSupplement.columnAliasMap.get(key);
			if (tmpStr != null) {
				// The supplement value must begin with the table name and one separator character.
				// For example, "emp.name" with table "emp" yields "name". A value no longer than
				// the table name throws here.
				columnAliasOrigun = tmpStr.substring(mmdField.tableName.length() + 1);
			}
		}
		if (columnAliasOrigun != null) {
			mmdField.columnName = columnAliasOrigun;
		}
		BcLogUtil.debug("tableName=" + mmdField.tableName + " columnName=" + mmdField.columnName + " tableAlias="
				+ mmdField.tableAlias + " columnAlias=" + mmdField.columnAlias);

		// This must follow the alias replacement above, so the combined name uses the alias when
		// one was found.
		mmdField.tableColumnName = MmdUtil.createTableColumnName(mmdField.tableName, mmdField.columnName);

		// Only a value of zero or below is replaced with the default for the data class. A
		// positive alignment already set on the field is kept.
		if (mmdField.fieldDisplay.horizonalAlignment <= 0) {
			mmdField.fieldDisplay.horizonalAlignment = MmdUtil.getHorizonalAlignment(mmdField.dataClass);
		}

		// The display width is the pattern length: 10 for a date, 8 for a time, 23 for a
		// timestamp. Other types keep their current columnCount.
		switch (mmdField.sqlTypeId) {
		case Types.DATE:
			mmdField.fieldDisplay.formatPattern = "yyyy/MM/dd";
			mmdField.columnCount = mmdField.fieldDisplay.formatPattern.length();
			break;

		case Types.TIME:
			mmdField.fieldDisplay.formatPattern = "HH:mm:ss";
			mmdField.columnCount = mmdField.fieldDisplay.formatPattern.length();
			break;

		case Types.TIMESTAMP:
			mmdField.fieldDisplay.formatPattern = "yyyy/MM/dd HH:mm:ss.SSS";
			mmdField.columnCount = mmdField.fieldDisplay.formatPattern.length();
			break;

		default:
			break;
		}

	}

	/**
	 * 表示カラム名を求める
	 * 
	 * @param mmdField MmdField
	 * @param wordManager DtsWordManager
	 * @param locale ロケール
	 * @throws Exception 例外エラー
	 */
	public static void setMmdDisplayName(MmdField mmdField, DtsWordManager wordManager, Locale locale) throws Exception {
		// The first code with a non-empty word wins. An empty result is still written, so a field
		// with codes but no words ends empty and takes the provisional header below. With an empty
		// codeList, an existing name is kept unless it is empty.
		for (String code : mmdField.codeList) {
			mmdField.fieldDisplay.displayName = getWord(wordManager, code, locale);
			if (!BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName)) {
				break;
			}
		}
		if (BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName)) {
			mmdField.fieldDisplay.displayName = MmdUtil.getProvisionalHeaderValue(mmdField);
		}
	}

	/**
	 * 表示カラム名を求める
	 * 
	 * @param wordManager DtsWordManager
	 * @param wordCode ワードコード
	 * @param locale ロケール
	 * @return 表示ワード
	 * @throws Exception 例外エラー
	 */
	public static String getWord(DtsWordManager wordManager, String wordCode, Locale locale) throws Exception {
		// Null or empty codes give null, which the caller treats as no word found.
		if (BcStringUtil.isEmpty(wordCode)) {
			return null;
		}

		// Lower-cased to match the keys that addMmd registers.
		wordCode = wordCode.toLowerCase();
		// Only the language is used, so for example ja_JP and ja share the same words.
		String wordValue = wordManager.getWord(wordCode, locale.getLanguage());
		if (!BcStringUtil.isEmpty(wordValue)) {
			return wordValue;
		}

		List<String> wordList = new ArrayList<String>();
		// The dot is escaped because the split takes a pattern. Each part is translated on its
		// own, and unknown parts stay as they are. For example, "emp.name" with only "name"
		// registered as "Name" gives "emp.Name".
		String[] elemnts = BcStringUtil.split(wordCode, BcRegexUtil.escapEncode(BcStringUtil.DOT_STR));
		for (int i = 0; i < elemnts.length; i++) {
			String elemnt = elemnts[i];
			if (i > 0) {
				wordList.add(BcStringUtil.DOT_STR);
			}
			wordValue = wordManager.getWord(elemnt, locale.getLanguage());
			if (BcStringUtil.isEmpty(wordValue)) {
				wordList.add(elemnt);
			} else {
				wordList.add(wordValue);
			}
		}
		return BcStringUtil.marge(wordList).toString();
	}

	/**
	 * Mmdﾌｨｰﾙﾄﾞ
	 * 
	 * @param rsmd ResultSetMetaData
	 * @param mmdFieldMap MmdﾌｨｰﾙﾄﾞMap
	 * @param wordManager DtsWordManager
	 * @param rsmdSupplement 追加情報クラス
	 * @param locale ロケール
	 * @param columnNameList
	 * @return MmdﾌｨｰﾙﾄﾞList
	 * @throws Exception 例外エラー
	 */
	public static List<MmdField> createMmdFieldList(ResultSetMetaData rsmd, Map<String, MmdField> mmdFieldMap,
	        DtsWordManager wordManager, EtcRsmdSupplement rsmdSupplement, Locale locale, List<String> columnNameList)
	        throws Exception {

		List<MmdField> mmdFieldList = new ArrayList<MmdField>();
		// JDBC column indexes start at 1, while the list built here is zero-based.
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			int columnIndex = i + 1;

			// A new field per column, so settings from one column never leak into the next.
			MmdField mmdFieldWk = new MmdField();

			//--------------------------------------------------------
			//		RsMetaDataより取得
			//--------------------------------------------------------
			setMmdField1(rsmd, columnIndex, mmdFieldWk);

			//--------------------------------------------------------
			//		追加情報クラスより取得
			//--------------------------------------------------------
			setMmdField2(mmdFieldWk, columnIndex, rsmdSupplement);

			//--------------------------------------------------------
			//		コードリスト作成
			//--------------------------------------------------------
			mmdFieldWk.codeList = MmdUtil.createMmdFiledCodeList(mmdFieldWk);

			//--------------------------------------------------------
			//		カラム名からの紐づけが設定されている場合は用いる
			//--------------------------------------------------------
			MmdField mmdField2 = null;
			if (mmdFieldMap != null) {
				// The codeList order is the priority: the first code found in the map decides
				// every setting copied below.
				for (String code : mmdFieldWk.codeList) {
					mmdField2 = mmdFieldMap.get(code);
					BcLogUtil.debug("code=" + code + " mmdField2=" + mmdField2);
					if (mmdField2 != null) {
						break;
					}
				}
			}
			BcLogUtil.debug("mmdField2=" + mmdField2);

			//--------------------------------------------------------
			//		パラメータからの設定があれば　その値の採用
			//--------------------------------------------------------
			if (mmdField2 != null) {
				// Decimal digits are copied without a check, so the mapped value always wins over
				// the scale read from the metadata.
				mmdFieldWk.decimalDigit = mmdField2.decimalDigit;
				// A mapped width of -1 or less keeps the width from setMmdField2, such as 10 for a
				// date. The format pattern below is copied without such a check, so a mapped null
				// pattern replaces the date pattern.
				if (mmdField2.columnCount > -1) {
					mmdFieldWk.columnCount = mmdField2.columnCount;
				}
				mmdFieldWk.valueConverterClassName = mmdField2.valueConverterClassName;
				mmdFieldWk.valueConverter = mmdField2.valueConverter;

				mmdFieldWk.fieldDisplay.displayClassName = mmdField2.fieldDisplay.displayClassName;
				mmdFieldWk.fieldDisplay.displayClass = mmdField2.fieldDisplay.displayClass;

				mmdFieldWk.fieldDisplay.shift = mmdField2.fieldDisplay.shift;
				mmdFieldWk.fieldDisplay.formatPattern = mmdField2.fieldDisplay.formatPattern;

				mmdFieldWk.valueMap = mmdField2.valueMap;
				// Copied even when it is zero or below. A mapped field therefore overrides the
				// alignment derived in setMmdField2 in every case.
				mmdFieldWk.fieldDisplay.horizonalAlignment = mmdField2.fieldDisplay.horizonalAlignment;
				mmdFieldWk.fieldDisplay.renderingConverterClassName = mmdField2.fieldDisplay.renderingConverterClassName;
			}

			// With no word manager the display name is left untouched, and locale may then be
			// null.
			if (wordManager != null) {
				setMmdDisplayName(mmdFieldWk, wordManager, locale);
			}

			//--------------------------------------------------------
			//		MmdFieldListに追加
			//--------------------------------------------------------
			mmdFieldList.add(mmdFieldWk);
		}

		return mmdFieldList;
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param rsmd ResultSetMetaData
	 * @param mmdFieldMap MmdﾌｨｰﾙﾄﾞMap
	 * @param wordManager DtsWordManager
	 * @param rsmdSupplement 追加情報クラス
	 * @param locale ロケール
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(ResultSetMetaData rsmd, Map<String, MmdField> mmdFieldMap,
	        DtsWordManager wordManager, EtcRsmdSupplement rsmdSupplement, Locale locale, List<String> columnNameList)
	        throws Exception {
		List<MmdField> mmdFieldList = createMmdFieldList(rsmd, mmdFieldMap, wordManager, rsmdSupplement, locale, columnNameList);

		List<BcTableColumn> tableColumnList = new ArrayList<BcTableColumn>();
		for (int i = 0; i < mmdFieldList.size(); i++) {
			MmdField mmdField = mmdFieldList.get(i);
			BcTableColumn tableColumn = new BcTableColumn();
			tableColumn.setMmdField(mmdField);
			tableColumnList.add(tableColumn);
		}

		return tableColumnList;

	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param dtsSession DtsSession
	 * @param rsmd ResultSetMetaData
	 * @param rsmdSupplement 追加情報クラス
	 * @param locale ロケール
	 * @param columnNameList
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(DtsSession dtsSession, ResultSetMetaData rsmd,
	        EtcRsmdSupplement rsmdSupplement, Locale locale, List<String> columnNameList) throws Exception {

		// Uses the session factory's shared field map and word manager. Fields registered through
		// addColumnNameAndModel on the main factory appear here when this session uses that
		// factory.
		return createTableColumnList(rsmd, dtsSession.getSessionFactory().mmdFieldMap, dtsSession.getSessionFactory().wordManager, rsmdSupplement,
		        locale, columnNameList);
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param dtsSession DtsSession
	 * @param rsmd ResultSetMetaData
	 * @param rsmdSupplement 追加情報クラス
	 * @param columnNameList
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(DtsSession dtsSession, ResultSetMetaData rsmd,
	        EtcRsmdSupplement rsmdSupplement, List<String> columnNameList) throws Exception {
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, dtsSession.getLocale(), columnNameList);
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param dtsSession DtsSession
	 * @param rsmd ResultSetMetaData
	 * @param locale ロケール
	 * @param columnNameList
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(DtsSession dtsSession, ResultSetMetaData rsmd, Locale locale,
	        List<String> columnNameList) throws Exception {
		EtcRsmdSupplement rsmdSupplement = null;
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, locale, columnNameList);
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param dtsSession DtsSession
	 * @param rsmd ResultSetMetaData
	 * @param columnNameList
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(DtsSession dtsSession, ResultSetMetaData rsmd,
	        List<String> columnNameList) throws Exception {
		EtcRsmdSupplement rsmdSupplement = null;
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, columnNameList);
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param dtsSession DtsSession
	 * @param rsmd ResultSetMetaData
	 * @param rsmdSupplement 追加情報クラス
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(DtsSession dtsSession, ResultSetMetaData rsmd,
	        EtcRsmdSupplement rsmdSupplement) throws Exception {
		List<String> columnNameList = createTableColumnNameList(rsmd);
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, dtsSession.getLocale(), columnNameList);
	}

	/**
	 * TableColumnListを作成
	 * 
	 * @param rsmd ResultSetMetaData
	 * @return TableColumnList
	 * @throws Exception 例外エラー
	 */
	public static List<BcTableColumn> createTableColumnList(ResultSetMetaData rsmd) throws Exception {
		List<String> columnNameList = createTableColumnNameList(rsmd);
		// With no map, word manager, supplement or locale, fields come from the metadata alone and
		// no display name is resolved.
		return createTableColumnList(rsmd, null, null, null, null, columnNameList);
	}

	/**
	 * テーブルカラムリストを作成
	 * 
	 * @param rsmd ResultSetMetaData
	 * @return テーブルカラムリスト
	 * @throws Exception 例外エラー
	 */
	public static List<String> createTableColumnNameList(ResultSetMetaData rsmd) throws Exception {
		List<String> tableColumnNameList = new ArrayList<String>();
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			int idx = i + 1;
			// Unlike setMmdField1, names here are neither lower-cased nor replaced by aliases.
			String tableColumnName = MmdUtil.createTableColumnName(rsmd.getTableName(idx), rsmd.getColumnName(idx));
			tableColumnNameList.add(tableColumnName);
		}
		return tableColumnNameList;
	}

	/**
	 * addMmd
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param formatPatternWork フォーマットパターン
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param shift シフト有無
	 * @param cellValueMap Cellで表示する固定表示Map
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @param mmdFieldMap MmdﾌｨｰﾙﾄﾞMap
	 * @param wordManager DtsWordManager
	 * @param locale ロケール
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addMmd(String tableColumnName, Class displayJavaClassType, String formatPatternWork, int decimalDigits,
	        int columnCount, String displayValue, int shift, Map cellValueMap, int horizonalAlignment,
	        Map<String, MmdField> mmdFieldMap, DtsWordManager wordManager, Locale locale) throws Exception {
		MmdField mmdField = MmdUtil.createMmdField(tableColumnName, displayJavaClassType, formatPatternWork, decimalDigits, columnCount,
		        cellValueMap, horizonalAlignment, shift);

		// Stored lower-cased so that the code lookups in createMmdFieldList and getWord find it.
		// Registering the same name again replaces the earlier field and word.
		String tableColumnName2 = BcStringUtil.toLowerCase(tableColumnName);
		mmdFieldMap.put(tableColumnName2, mmdField);
		// The word is registered only for the locale's language. Other languages fall back to the
		// word lookup or the provisional header.
		wordManager.putWord(tableColumnName2, locale.getLanguage(), displayValue);

		return mmdField;
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param formatPatternWork フォーマットパターン
	 * @param shift シフト有無
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param cellValueMap Cellで表示する固定表示Map
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork,
	        int shift, int decimalDigits, int columnCount, String displayValue, Map cellValueMap, int horizonalAlignment) throws Exception {
		// Registers into the main session factory's shared map, using the JVM default locale's
		// language.
		DtsSessionFactory dtsSessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain();
		Map<String, MmdField> mmdFieldMap = dtsSessionFactory.mmdFieldMap;
		DtsWordManager wordManager = dtsSessionFactory.wordManager;
		// This overload takes shift before decimalDigits, while addMmd takes it after
		// displayValue. Keep the argument order in step when editing.
		MmdField mmdField = addMmd(tableColumnName, displayJavaClassType, formatPatternWork, decimalDigits, columnCount, displayValue,
		        shift, cellValueMap, horizonalAlignment, mmdFieldMap, wordManager, Locale.getDefault());
		return mmdField;
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param formatPatternWork フォーマットパターン
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param shift シフト有無
	 * @param cellValueMap Cellで表示する固定表示Map
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork,
	        int decimalDigits, int columnCount, String displayValue, int shift, Map cellValueMap) throws Exception {

		// The argument order changes here: shift moves from after displayValue to before
		// decimalDigits.
		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, shift, decimalDigits, columnCount,
		        displayValue, cellValueMap, MmdUtil.Alignment.NULL.id);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param formatPatternWork フォーマットパターン
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork,
	        int columnCount, String displayValue, int horizonalAlignment) throws Exception {
		// Passes -1 decimal digits, shift 0 and no value map, matching the other short overloads.
		int decimalDigits = -1;
		int shift = 0;
		Map cellValueMap = null;

		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, shift, decimalDigits, columnCount,
		        displayValue, cellValueMap, horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param formatPatternWork フォーマットパターン
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork,
	        int columnCount, String displayValue) throws Exception {
		int decimalDigits = -1;
		int horizonalAlignment = MmdUtil.Alignment.NULL.id;
		int shift = 0;
		Map cellValueMap = null;

		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, shift, decimalDigits, columnCount,
		        displayValue, cellValueMap, horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param formatPatternWork フォーマットパターン
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, String formatPatternWork, int columnCount,
	        String displayValue, int horizonalAlignment) throws Exception {
		// No display class is given, so createMmdField receives null for the type.
		Class displayJavaClassType = null;
		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, columnCount, displayValue,
		        horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param shift シフト有無
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, int decimalDigits,
	        int columnCount, String displayValue, int shift) throws Exception {
		String formatPatternWork = null;
		Map cellValueMap = null;

		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, decimalDigits, columnCount,
		        displayValue, shift, cellValueMap);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示データ型
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, int columnCount,
	        String displayValue, int horizonalAlignment) throws Exception {
		int decimalDigits = -1;
		String formatPatternWork = null;
		int shift = 0;
		Map cellValueMap = null;

		return addColumnNameAndModel(tableColumnName, displayJavaClassType, formatPatternWork, shift, decimalDigits, columnCount,
		        displayValue, cellValueMap, horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param horizonalAlignment 表示ｾﾙの水平方向の位置
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int columnCount, String displayValue, int horizonalAlignment)
	        throws Exception {

		String formatPatternWork = "";

		return addColumnNameAndModel(tableColumnName, formatPatternWork, columnCount, displayValue, horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int columnCount, String displayValue) throws Exception {
		// The alignment is -1. In createMmdFieldList it is copied over the data-class default
		// without a check.
		int horizonalAlignment = -1;

		return addColumnNameAndModel(tableColumnName, columnCount, displayValue, horizonalAlignment);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @param shift シフト有無
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int decimalDigits, int columnCount,
	        String displayValue, int shift) throws Exception {
		// Number.class marks the field as numeric, so the decimal digits apply.
		Class displayJavaClassType = Number.class;

		return addColumnNameAndModel(tableColumnName, displayJavaClassType, decimalDigits, columnCount, displayValue, shift);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param decimalDigits 小数点桁数
	 * @param columnCount 表示桁幅
	 * @param displayValue 表示名
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int decimalDigits, int columnCount, String displayValue)
	        throws Exception {
		int shift = 0;

		return addColumnNameAndModel(tableColumnName, decimalDigits, columnCount, displayValue, shift);
	}

	/**
	 * addColumnNameAndModel
	 * 
	 * @param tableColumnName テーブルカラム名
	 * @param displayValue 表示名
	 * @return MmdField
	 * @throws Exception 例外エラー
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, String displayValue) throws Exception {
		// A width of -1 leaves the metadata-derived width in place, because createMmdFieldList
		// only copies widths above -1.
		int columnCount = -1;
		return addColumnNameAndModel(tableColumnName, columnCount, displayValue);
	}

}
