package jp.co.talrilia.etc.sql;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.base.util.BcRegexUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.EtcRsmdSupplement;
import jp.co.talrilia.sql.SqlUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Builds MmdField and BcTableColumn models from JDBC result-set metadata, and registers per-column
 * display models and words in a session factory.
 */
public final class ScfMmdServerUtil {

	/**
	 * Only static methods; no instances.
	 */
	private ScfMmdServerUtil(){

	}

	/**
	 * メタデータより、MmdFieldモデルの設定
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param columnIndex カラムインデックス
	 * @param mmdField MmdFieldモデル
	 * @throws Exception
	 */
	public static void setMmdField1(ResultSetMetaData rsmd, int columnIndex, MmdField mmdField) throws Exception {

		//
		mmdField.tableName = BcStringUtil.toLowerCase(rsmd.getTableName(columnIndex));

		//
		mmdField.columnName = BcStringUtil.toLowerCase(rsmd.getColumnName(columnIndex));

		//
		rsmd.getSchemaName(columnIndex);

		//
		mmdField.sqlTypeId = rsmd.getColumnType(columnIndex);

		//
		mmdField.dataSize = rsmd.getPrecision(columnIndex);

		//ﾃﾞｰﾀｸﾗｽ
		mmdField.dataClass = SqlUtil.toJavaType(mmdField.sqlTypeId);

		//ﾃﾞｰﾀｸﾗｽ名
		mmdField.dataClassName = mmdField.dataClass.getName();

		// 数値の場合は精度チェック
		if(Number.class.isAssignableFrom(mmdField.dataClass) && !BcNumberUtil.isFloatingaPointClass(mmdField.dataClass)){
			// Scale is applied only to non-floating Number classes; float and double columns get
			// no decimal digits here.
			MmdUtil.setDecimalDigits(mmdField, rsmd.getScale(columnIndex));

		}
	}

	/**
	 * メタデータより、MmdFieldモデルの設定<br/>
	 * @param mmdField MmdFieldモデル
	 * @param columnIndex カラムインデックス
	 * @param rsmdSupplement ﾒﾀﾃﾞｰﾀの補足情報
	 * @throws Exception
	 */
	public static void setMmdField2(MmdField mmdField, int columnIndex, EtcRsmdSupplement rsmdSupplement) throws Exception {

		//
		String tableColumnName = null;
		// Without a supplement, the column name stays as the driver reports it and no table or
		// column alias is set.
		if(rsmdSupplement != null){
			//
			mmdField.tableAlias = rsmdSupplement.tableAliasMap.get(mmdField.tableName);

			//
			String key = new StringBuilder(String.valueOf(mmdField.columnName)).append("-").append(columnIndex - 1).toString();
			// The key is the lowercased result column name, "-", and the zero-based column
			// position. For column 3 labelled "name" the key is "name-2". setMmdField1 must run
			// first so that columnName is already lowercased.
			tableColumnName = rsmdSupplement.columnAliasMap.get(key);
			if(tableColumnName != null){
				//
				if(BcStringUtil.isEmpty(mmdField.tableAlias)){
					// The supplement value is the table name or the table alias, one separator
					// character, then the real column name, so the prefix length plus one is cut
					// off. With alias "e" and value "e.emp_name", substring(2) leaves "emp_name".
					// When an alias is present, the table name is never used for the cut.
					tableColumnName = tableColumnName.substring(mmdField.tableName.length() + 1);

				} else {
					tableColumnName = tableColumnName.substring(mmdField.tableAlias.length() + 1);

				}

				// The result-set label is kept as the alias before columnName is overwritten
				// below. Swapping these two steps would lose the label.
				mmdField.columnAlias = mmdField.columnName;

			}
		}

		//
		if(tableColumnName != null){
			// Only a name resolved through the supplement replaces the label, and only before
			// tableColumnName is built from it.
			mmdField.columnName = tableColumnName;

		}

		//
		mmdField.tableColumnName = MmdUtil.createTableColumnName(mmdField.tableName, mmdField.columnName);

		//水平位置
		if(mmdField.fieldDisplay.horizonalAlignment <= 0){
			// Only an unset alignment (zero or below) is filled from the data class, so an
			// alignment that is already set is kept.
			mmdField.fieldDisplay.horizonalAlignment = MmdUtil.getHorizonalAlignment(mmdField.dataClass);
		}

		// ﾌｨｰﾙﾄﾞ種別による再設定
		switch(mmdField.sqlTypeId){
			// 日付
			case Types.DATE:
				mmdField.fieldDisplay.formatStr = "yyyy/MM/dd";
				// The width equals the pattern length: 10 characters for "yyyy/MM/dd".
				mmdField.columnCount = mmdField.fieldDisplay.formatStr.length();

				break;

			// 時間
			case Types.TIME:
				mmdField.fieldDisplay.formatStr = "HH:mm:ss";
				// Width 8, the length of "HH:mm:ss".
				mmdField.columnCount = mmdField.fieldDisplay.formatStr.length();

				break;

			// 日付＆時
			case Types.TIMESTAMP:
				mmdField.fieldDisplay.formatStr = "yyyy/MM/dd HH:mm:ss.SSS";
				// Width 23, the length of "yyyy/MM/dd HH:mm:ss.SSS". Types not listed here keep
				// their earlier format and width.
				mmdField.columnCount = mmdField.fieldDisplay.formatStr.length();

				break;
		}

	}

	/**
	 * MmdFieldモデル毎に表示名取得
	 * @param mmdField MmdFieldモデル
	 * @param wordManager ﾜｰﾄﾞﾏﾈｼﾞｬ
	 * @param locale ﾛｹｰﾙ
	 * @throws Exception
	 */
	public static void setMmdDisplayName(MmdField mmdField, DtsWordManager wordManager, Locale locale) throws Exception {

		//
		for(String code: mmdField.codeList){
			//
			mmdField.fieldDisplay.displayName = ScfMmdServerUtil.getWord(wordManager, code, locale);

			//
			if(!BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName)){
				// The order of codeList sets the priority: the first code that yields a non-empty
				// name wins. If none does, displayName keeps the result of the last lookup.
				break;

			}

		}
	}

	/**
	 * ﾜｰﾄﾞ取得
	 * @param wordManager ﾜｰﾄﾞﾏﾈｼﾞｬ
	 * @param wordCode ﾜｰﾄﾞｺｰﾄﾞ
	 * @param locale ﾛｹｰﾙ
	 * @return 表示名
	 * @throws Exception
	 */
	public static String getWord(DtsWordManager wordManager, String wordCode, Locale locale) throws Exception {

		// An empty or null code gives null, which lets setMmdDisplayName go on to the next code.
		if(BcStringUtil.isEmpty(wordCode)){
			return null;

		}

		//
		wordCode = wordCode.toLowerCase();

		//
		String wordValue = wordManager.getWord(wordCode, locale.getLanguage());
		// A hit on the whole code is returned as stored, without the HTML stripping applied to
		// dotted codes below.
		if(!BcStringUtil.isEmpty(wordValue)){
			return wordValue;

		}

		//
		List<String> wordList = new ArrayList<String>();
		String elemnts[] = BcStringUtil.split(wordCode, BcRegexUtil.escapEncode(BcStringUtil.DOT_STR));
		for(int i = 0; i < elemnts.length; i++){
			String elemnt = elemnts[i];
			if(i > 0){
				// The dots are put back between the parts, so "emp.name" with only "name"
				// registered as "Name" becomes the list "emp", ".", "Name".
				wordList.add(BcStringUtil.DOT_STR);

			}

			//
			wordValue = wordManager.getWord(elemnt, locale.getLanguage());
			// A part with no registered word is kept as written.
			if(BcStringUtil.isEmpty(wordValue)){
				wordList.add(elemnt);

			} else {
				wordList.add(wordValue);

			}

		}

		// ﾌｨｰﾙﾄﾞ名指定の場合、
		if(wordList.size() > 1){
			// Only a code with more than one part gets here. Each entry is parsed as HTML, script
			// and style elements are dropped, and only the text is kept.
			for(int i = 0; i < wordList.size(); i++){
				wordValue = wordList.get(i);

				//
				Document document = Jsoup.parse(wordValue);

				//
				Elements elements = document.select("script, style");

				//
				elements.remove();

				//
				wordList.set(i, document.text());
			}

		}

		//
		return BcStringUtil.marge(wordList).toString();
	}

	/**
	 * メタデータを基にMmdFieldモデルリスト作成　
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param mmdFieldMap MmdFieldモデルMap
	 * @param wordManager ﾜｰﾄﾞﾏﾈｼﾞｬ
	 * @param rsmdSupplement ﾒﾀﾃﾞｰﾀの補足情報
	 * @param locale ﾛｹｰﾙ
	 * @param columnNameList カラム名リスト
	 * @return MmdFieldモデルリスト
	 * @throws Exception
	 */
	public static List<MmdField> createMmdFieldList(
			ResultSetMetaData rsmd
			, Map<String, Map<String, MmdField>> mmdFieldMap
			, DtsWordManager wordManager
			, EtcRsmdSupplement rsmdSupplement
			, Locale locale
			, List<String> columnNameList) throws Exception {

		//
		int columnCount = rsmd.getColumnCount();

		//
		List<MmdField> mmdFieldList = new ArrayList<MmdField>();

		//
		MmdField mmdFieldWk = null;
		Map<String, MmdField> mmdFieldMap2;
		for(int i = 0; i < columnCount; i++){
			//
			int columnIndex = i + 1;

			//
			mmdFieldWk = new MmdField();

			//
			setMmdField1(rsmd, columnIndex, mmdFieldWk);

			//
			setMmdField2(mmdFieldWk, columnIndex, rsmdSupplement);

			//
			mmdFieldWk.codeList = MmdUtil.createMmdFiledCodeList(mmdFieldWk);

			//
			MmdField mmdField2 = null;
			// locale is dereferenced only when mmdFieldMap or wordManager is non-null. This lets
			// createTableColumnList(rsmd) pass null for all three.
			if(mmdFieldMap != null){
				for(String code: mmdFieldWk.codeList){
					mmdFieldMap2 = mmdFieldMap.get(code);
					if(mmdFieldMap2 != null){
						// A registered model is looked up first by code, then by language. The
						// first code that has a model for this language is used.
						mmdField2 = mmdFieldMap2.get(locale.getLanguage());
					}
					// mmdField2 is declared inside the column loop, so a match from the previous
					// column never carries over.
					if(mmdField2 != null){
						break;

					}

				}
			}

			//
			if(mmdField2 != null){
				//精度
				mmdFieldWk.decimalDigit = mmdField2.decimalDigit;

				//
				if(mmdField2.columnCount > -1){
					// A registered columnCount of -1 keeps the width derived from metadata, such
					// as 23 for a timestamp. The other fields in this block are copied even when
					// null or unset, so a registered model replaces the date pattern and the
					// type-based alignment.
					mmdFieldWk.columnCount = mmdField2.columnCount;
				}

				//
				mmdFieldWk.valueConverterClassName = mmdField2.valueConverterClassName;

				//
				mmdFieldWk.valueConverter = mmdField2.valueConverter;

				//
				mmdFieldWk.fieldDisplay.displayClassName = mmdField2.fieldDisplay.displayClassName;

				//
				mmdFieldWk.fieldDisplay.displayClass = mmdField2.fieldDisplay.displayClass;

				//
				mmdFieldWk.fieldDisplay.shift = mmdField2.fieldDisplay.shift;

				//書式
				mmdFieldWk.fieldDisplay.formatStr = mmdField2.fieldDisplay.formatStr;

				//値ﾏｯﾌﾟ
				mmdFieldWk.valueMap = mmdField2.valueMap;

				//水平位置
				mmdFieldWk.fieldDisplay.horizonalAlignment = mmdField2.fieldDisplay.horizonalAlignment;

				//
				mmdFieldWk.fieldDisplay.renderingConverterClassName = mmdField2.fieldDisplay.renderingConverterClassName;

			}

			//ﾌｨｰﾙﾄﾞ名設定
			if(wordManager != null){
				// Display names are resolved last, after the registered model has been merged in.
				setMmdDisplayName(mmdFieldWk, wordManager, locale);

			}

			//
			mmdFieldList.add(mmdFieldWk);

		}

		//
		return mmdFieldList;
	}

	/**
	 * BcTableColumnモデルリスト作成
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param mmdFieldMap MmdFieldモデルMap
	 * @param wordManager ﾜｰﾄﾞﾏﾈｼﾞｬ
	 * @param rsmdSupplement ﾒﾀﾃﾞｰﾀの補足情報
	 * @param locale ﾛｹｰﾙ
	 * @param columnNameList カラム名リスト
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			ResultSetMetaData rsmd
			, Map<String, Map<String, MmdField>> mmdFieldMap
			, DtsWordManager wordManager
			, EtcRsmdSupplement rsmdSupplement
			, Locale locale
			, List<String> columnNameList) throws Exception {

		//
		List<MmdField> mmdFieldList = createMmdFieldList(rsmd, mmdFieldMap, wordManager, rsmdSupplement, locale, columnNameList);

		//
		List<BcTableColumn> tableColumnList = BcTableUtil.createTableColumnList(mmdFieldList);

		//
		return tableColumnList;
	}

	/**
	 * 実処理
	 * @param dtsSession ｾｯｼｮﾝ
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param rsmdSupplement ﾒﾀﾃﾞｰﾀの補足情報
	 * @param locale ﾛｹｰﾙ
	 * @param columnNameList カラム名リスト
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			DtsSession dtsSession
			, ResultSetMetaData rsmd
			, EtcRsmdSupplement rsmdSupplement
			, Locale locale
			, List<String> columnNameList) throws Exception {

		//
		return createTableColumnList(rsmd, dtsSession.getSessionFactory().mmdFieldMap, dtsSession.getSessionFactory().wordManager, rsmdSupplement, locale, columnNameList);
	}

	/**
	 * 実処理
	 * @param dtsSession ｾｯｼｮﾝ
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param rsmdSupplement ﾒﾀﾃﾞｰﾀの補足情報
	 * @param columnNameList カラム名リスト
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			DtsSession dtsSession
			, ResultSetMetaData rsmd
			, EtcRsmdSupplement rsmdSupplement
			, List<String> columnNameList) throws Exception {

		//
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, dtsSession.getLocale(), columnNameList);
	}

	/**
	 * 実処理
	 * @param dtsSession ｾｯｼｮﾝ
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param locale ﾛｹｰﾙ
	 * @param columnNameList カラム名リスト
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			DtsSession dtsSession
			, ResultSetMetaData rsmd
			, Locale locale
			, List<String> columnNameList) throws Exception {

		//
		return createTableColumnList(dtsSession, rsmd, null, locale, columnNameList);
	}

	/**
	 * 実処理
	 * @param dtsSession ｾｯｼｮﾝ
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param columnNameList カラム名リスト
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			DtsSession dtsSession
			, ResultSetMetaData rsmd
			, List<String> columnNameList) throws Exception {

		//
		EtcRsmdSupplement rsmdSupplement = null;

		//
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, columnNameList);
	}

	/**
	 * 実処理
	 * @param dtsSession ｾｯｼｮﾝ
	 * @param rsmd ﾒﾀﾃﾞｰﾀ
	 * @param rsmdSupplement
	 * @return テーブルカラムリスト
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(
			DtsSession dtsSession
			, ResultSetMetaData rsmd
			, EtcRsmdSupplement rsmdSupplement) throws Exception {

		//
		List<String> columnNameList = createTableColumnNameList(rsmd);

		//
		return createTableColumnList(dtsSession, rsmd, rsmdSupplement, dtsSession.getLocale(), columnNameList);

	}

	/**
	 * 実処理
	 * @param rsmd
	 * @return ﾃｰﾌﾞﾙｶﾗﾑﾘｽﾄ
	 * @throws Exception
	 */
	public static List<BcTableColumn> createTableColumnList(ResultSetMetaData rsmd) throws Exception {

		//
		List<String> columnNameList = createTableColumnNameList(rsmd);

		//
		return createTableColumnList(rsmd, null, null, null, null, columnNameList);

	}

	/**
	 * 実処理
	 * @param rsmd メタデータ
	 * @return
	 * @throws Exception
	 */
	public static List<String> createTableColumnNameList(ResultSetMetaData rsmd) throws Exception {
		//
		int idx;
		List<String> tableColumnNameList = new ArrayList<String>();

		// JDBC column indices start at 1. Names are passed on as the driver reports them, without
		// the lowercasing done in setMmdField1.
		for(int i = 0; i < rsmd.getColumnCount(); i++){
			idx = i + 1;

			//
			String tableColumnName = MmdUtil.createTableColumnName(rsmd.getTableName(idx), rsmd.getColumnName(idx));
			BcLogUtil.debug("tableColumnName=" + tableColumnName);

			//
			tableColumnNameList.add(tableColumnName);
		}

		//
		return tableColumnNameList;
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName
	 * @param displayJavaClassType
	 * @param formatPatternWork
	 * @param decimalDigits
	 * @param columnCount
	 * @param displayValue
	 * @param shift
	 * @param cellValueMap
	 * @param horizonalAlignment
	 * @param mmdFieldMap MmdFieldモデルMap
	 * @param wordManager ﾜｰﾄﾞﾏﾈｼﾞｬ
	 * @param locale ﾛｹｰﾙ
	 * @return
	 * @throws Exception
	 */
	public static MmdField addMmd(
			String tableColumnName
			, Class displayJavaClassType
			, String formatPatternWork
			, int decimalDigits
			, int columnCount
			, String displayValue
			, int shift
			, Map cellValueMap
			, int horizonalAlignment
			, Map<String, Map<String, MmdField>> mmdFieldMap
			, DtsWordManager wordManager
			, Locale locale) throws Exception {
		//
		MmdField mmdField = MmdUtil.createMmdField(tableColumnName, displayJavaClassType, formatPatternWork, decimalDigits, columnCount, cellValueMap, horizonalAlignment, shift);

		//
		Map<String, MmdField> mmdFieldMap2 ;

		//
		tableColumnName = BcStringUtil.toLowerCase(tableColumnName);

		//
		mmdFieldMap2 = mmdFieldMap.get(tableColumnName);
		// The per-language map is created the first time a column is registered. The key is
		// lowercased to match the lookups.
		if(mmdFieldMap2 == null){
			mmdFieldMap2 = new HashMap<String, MmdField>();
			// Registering the same column again for the same language replaces both the model and
			// the word. mmdFieldMap, wordManager and locale must all be non-null.
			mmdFieldMap.put(tableColumnName, mmdFieldMap2);

		}

		//
		mmdFieldMap2.put(locale.getLanguage(), mmdField);

		//
		wordManager.putWord(tableColumnName, locale.getLanguage(), displayValue);

		//
		return mmdField;
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName
	 * @param displayJavaClassType
	 * @param formatPatternWork
	 * @param shift
	 * @param decimalDigits
	 * @param columnCount
	 * @param displayValue
	 * @param cellValueMap
	 * @param horizonalAlignment
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork, int shift, int decimalDigits, int columnCount, String displayValue, Map cellValueMap, int horizonalAlignment)
			throws Exception {

		//
		DtsSessionFactory dtsSessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain();

		//
		MmdField mmdField =
				addMmd(
						tableColumnName
						, displayJavaClassType
						, formatPatternWork
						, decimalDigits
						, columnCount
						, displayValue
						, shift
						, cellValueMap
						, horizonalAlignment
						, dtsSessionFactory.mmdFieldMap
						, dtsSessionFactory.wordManager
						, Locale.getDefault());

		//
		return mmdField;
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示クラス型
	 * @param formatPatternWork 編集ﾊﾟﾀｰﾝ
	 * @param decimalDigits 小数点位置
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param shift 小数点シフト数
	 * @param cellValueMap セル値マップ
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork, int decimalDigits, int columnCount, String displayValue, int shift, Map cellValueMap)
			throws Exception {

		// This overload takes shift before decimalDigits, while addMmd and the eight-argument
		// overload take decimalDigits first. Both are ints, so passing them in the wrong order
		// compiles and silently swaps the values.
		return addColumnNameAndModel
					(
					tableColumnName
					, displayJavaClassType
					, formatPatternWork
					, shift
					, decimalDigits
					, columnCount
					, displayValue
					, cellValueMap
					, MmdUtil.Alignment.NULL.id
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示クラス型
	 * @param formatPatternWork 編集ﾊﾟﾀｰﾝ
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param horizonalAlignment 水平位置
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork, int columnCount, String displayValue, int horizonalAlignment)
			throws Exception {

		// 小数点のシフトの整数
		int shift = 0;
		// -1 decimal digits, shift 0 and no value map are the defaults used when none are given.
		int decimalDigits = -1;
		Map cellValueMap = null;

		return addColumnNameAndModel
					(
					tableColumnName
					, displayJavaClassType
					, formatPatternWork
					, shift
					, decimalDigits
					, columnCount
					, displayValue
					, cellValueMap
					, horizonalAlignment
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示クラス型
	 * @param formatPatternWork 編集ﾊﾟﾀｰﾝ
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, String formatPatternWork, int columnCount, String displayValue)
			throws Exception {

		// 小数点のシフトの整数
		int shift = 0;
		int decimalDigits = -1;
		Map cellValueMap = null;

		// This call goes to the eight-argument overload, so decimalDigits comes before shift here,
		// unlike the nine-argument calls nearby.
		return addColumnNameAndModel
					(
					tableColumnName
					, displayJavaClassType
					, formatPatternWork
					, decimalDigits
					, columnCount
					, displayValue
					, shift
					, cellValueMap
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param formatPatternWork 編集ﾊﾟﾀｰﾝ
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param horizonalAlignment 水平位置
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, String formatPatternWork, int columnCount, String displayValue, int horizonalAlignment)
			throws Exception {

		// A null display class is passed through to MmdUtil.createMmdField.
		return addColumnNameAndModel
					(
					tableColumnName
					, null
					, formatPatternWork
					, columnCount
					, displayValue
					, horizonalAlignment
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示クラス型
	 * @param decimalDigits 小数点位置
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param shift シフト数
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, int decimalDigits, int columnCount, String displayValue, int shift)
			throws Exception {

		// 編集ﾊﾟﾀｰﾝ
		String formatPatternWork = null;

		// No value map is registered for this overload.
		Map cellValueMap = null;

		return addColumnNameAndModel
					(
					tableColumnName
					, displayJavaClassType
					, formatPatternWork
					, decimalDigits
					, columnCount
					, displayValue
					, shift
					, cellValueMap
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayJavaClassType 表示クラス型
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param horizonalAlignment 水平位置
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, Class displayJavaClassType, int columnCount, String displayValue, int horizonalAlignment)
			throws Exception {

		// 編集ﾊﾟﾀｰﾝ
		String formatPatternWork = null;

		// These match the defaults of the other short overloads: shift 0 and -1 decimal digits.
		int shift = 0;
		int decimalDigits = -1;
		Map cellValueMap = null;

        //
        return addColumnNameAndModel
                    (
                    tableColumnName
                    , displayJavaClassType
                    , formatPatternWork
                    , shift
                    , decimalDigits
                    , columnCount
                    , displayValue
                    , cellValueMap
                    , horizonalAlignment
                    );
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param horizonalAlignment 水平位置
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int columnCount, String displayValue, int horizonalAlignment)
			throws Exception {

		// 編集ﾊﾟﾀｰﾝ
		String formatPatternWork = "";

        //
        return addColumnNameAndModel
                    (
                    tableColumnName
                    , formatPatternWork
                    , columnCount
                    , displayValue
                    , horizonalAlignment
                    );
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int columnCount, String displayValue)
			throws Exception {

		// 水平位置
		int horizonalAlignment = -1;

		// -1 leaves the alignment unset here. Because createMmdFieldList copies a registered
		// alignment as it is, -1 also replaces the type-based alignment there.
		return addColumnNameAndModel
					(
					tableColumnName
					, columnCount
					, displayValue
					, horizonalAlignment
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param decimalDigits 小数点位置
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @param shift シフト数
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int decimalDigits, int columnCount, String displayValue, int shift)
			throws Exception {

		// 表示ｸﾗｽ型：数値
		Class displayJavaClassType = Number.class;

		//
		return addColumnNameAndModel
					(tableColumnName
					, displayJavaClassType
					, decimalDigits
					, columnCount
					, displayValue
					, shift
					);
	}

	/**
	 * テーブルカラム名、表示モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param decimalDigits 小数点位置
	 * @param columnCount 最大文字数
	 * @param displayValue 表示値
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, int decimalDigits, int columnCount, String displayValue)
			throws Exception {

		// 小数点のシフトの整数
		int shift = 0;

		// Shift 0 registers the number without moving its decimal point.
		return addColumnNameAndModel
					(
					tableColumnName
					, decimalDigits
					, columnCount
					, displayValue
					, shift
					);
	}

	/**
	 * テーブルカラム名、表示値モデル追加
	 * @param tableColumnName テーブルカラム名
	 * @param displayValue 表示値
	 * @return MmdFieldモデル
	 * @throws Exception
	 */
	public static MmdField addColumnNameAndModel(String tableColumnName, String displayValue)
			throws Exception {

		// 文字数
		int columnCount = -1;

		//
		return addColumnNameAndModel
					(
					tableColumnName
					, columnCount
					, displayValue
					);
	}
}
