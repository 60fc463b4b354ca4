/*
 * Turns a user's search condition text into SQL WHERE fragments for one or two columns and can add
 * them to a SqlWhereQuery. The core parseCondition splits the text with SqlConditionSpliter. Each
 * piece then goes to range handling (if it holds rangeSign and rangeEnabled is set), wildcard
 * handling (if it holds wildCard) or plain equality. The pieces are joined with OR. SqlContext
 * supplies all dialect-specific SQL text, while the query-taking overloads wrap the fragment in an
 * AND SqlWhereElement and may record a name/condition pair. rangeEnabled, rangeSign and wildCard
 * are per-instance state, so changing them on the getInstance object affects every caller sharing
 * it.
 */
package jp.co.talrilia.sql;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcConditionElement;
import jp.co.talrilia.base.util.BcGeneralTextFormatter;
import jp.co.talrilia.base.util.BcTextFormatter;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlWhereElement;
import jp.co.talrilia.sql.model.SqlWhereQuery;

/**
 * SQLWHERE句組み立て用共通クラス
 */
public class SqlConditionParser extends BcLoggableObject implements Serializable {

	private static final long serialVersionUID = 2563955383851281352L;

	/**
	 * Holder idiom: the shared instance is built on the first getInstance call, and JVM class
	 * initialisation makes that happen once.
	 */
	private static final class SingletonHolder {
		private static final SqlConditionParser instance = new SqlConditionParser();
	}

	/**
	 * The constructor is public, so callers may also make private instances with their own
	 * rangeEnabled, rangeSign and wildCard settings; range parsing starts enabled.
	 */
	public SqlConditionParser() {
		rangeEnabled = true;
	}

	/**
	 * インスタンス取得
	 *
	 * @return
	 */
	public static SqlConditionParser getInstance() {
		return SingletonHolder.instance;
	}

	/** 検索範囲指定が使用に可能チェック用フラグ */
	private boolean rangeEnabled;

	/**
	 * 検索範囲指定が使用に可能かどう
	 *
	 * @return
	 */
	public boolean isRangeEnabled() {
		return rangeEnabled;
	}

	/**
	 * 検索範囲指定が使用に可能かどうを設定する
	 *
	 * @param rangeEnabled
	 */
	public void setRangeEnabled(boolean rangeEnabled) {
		// On the object returned by getInstance this switches range parsing for every user of that
		// shared instance.
		this.rangeEnabled = rangeEnabled;
	}

	/** 条件分割クラス */
	protected SqlConditionSpliter conditionSpliter = SqlConditionSpliter.getInstance();

	/** 範囲設定シンボル */
	public String rangeSign = BcStringUtil.HYPHEN_STR;

	/** 曖昧検索シンボル */
	public String wildCard = BcStringUtil.QUESTION_STR;

	/**
	 * 条件解析機能
	 *
	 * @param sqlContext
	 *            SqlContext
	 * @param keyColName1
	 *            範囲系以外でのキーカラム名称
	 * @param isNumber1
	 *            範囲系以外の対象カラムが数値型チェック
	 * @param formatter1
	 *            範囲系以外の対象カラムの書式
	 * @param keyColName2
	 *            範囲系でのキーカラム名称
	 * @param isNumber2
	 *            範囲系が数値型チェック
	 * @param formatter2
	 *            範囲系の対象カラムの書式
	 * @param condition
	 *            条件の原文字列
	 * @throws Exception
	 * @return
	 */
	public String parseCondition(SqlContext sqlContext, String keyColName1, boolean isNumber1,
			BcTextFormatter formatter1, String keyColName2, boolean isNumber2, BcTextFormatter formatter2, String condition)
			throws Exception {
		// An empty condition yields null, which callers use to mean "no condition".
		if (BcStringUtil.isEmpty(condition)) {
			return null;
		}
		String orStr = null;
		// 条件を分割
		List<String> conditionList = conditionSpliter.split(condition);
		List<String> whereClauseList = new ArrayList<>();
		// Each split piece becomes one clause; the branch order below decides how a piece is read.
		for (int i = 0; i < conditionList.size(); i++) {
			String cond = conditionList.get(i);
			// Blank pieces from the splitter produce no clause.
			if (BcStringUtil.isEmpty(cond)) {
				continue;
			}
			int rangeIndex = -1;
			// With range parsing off, rangeIndex stays -1, so a piece like "A-1" is treated as
			// plain or wildcard text rather than a range.
			if (isRangeEnabled()) {
				rangeIndex = cond.indexOf(rangeSign);
			}
			// The range test comes first, so a piece holding both the range sign and the wildcard,
			// such as "A?-B", goes to parseRange and no pattern match is made.
			if (rangeIndex >= 0) {
				// 範囲系の場合
				String whereClause = parseRange(sqlContext, keyColName2, isNumber2, cond, formatter2);
				// Only range results are filtered, because parseRange_L2 may return null when
				// SqlContext builds nothing.
				if (!BcStringUtil.isEmpty(whereClause)) {
					whereClauseList.add(whereClause);
				}
			} else {
				// 範囲系以外の場合
				int wildStartIndx = cond.indexOf(wildCard);
				// Wildcard pieces use keyColName1 and formatter1 and ignore isNumber, so they
				// always become a text pattern match.
				if (wildStartIndx >= 0) {
					// 曖昧って別処理
					String whereClause = parseWildCard(sqlContext, keyColName1, cond, formatter1);
					whereClauseList.add(whereClause);
				} else {
					String whereClause = parseCondition_L2(sqlContext, keyColName1, isNumber1, cond, formatter1);
					whereClauseList.add(whereClause);
				}
			}
		}
		// Clauses are joined with OR. For example, pieces "10" and "20-30" on a numeric column
		// give "(K=10 OR (between 20 and 30))".
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < whereClauseList.size(); i++) {
			String clause = whereClauseList.get(i);
			if (i > 0) {
				buf.append(" OR ");
			}
			buf.append(clause);
		}
		// The outer parentheses are added only for two or more clauses, so the OR group cannot mix
		// with the AND elements that sit beside it in the query.
		if (whereClauseList.size() > 1) {
			buf.insert(0, "(");
			buf.append(")");
		}
		return buf.toString();
	}

	/**
	 * 条件解析機能
	 *
	 * @param sqlContext
	 *            SqlContext
	 * @param keyColName1
	 *            範囲系以外でのキーカラム名称
	 * @param keyColName2
	 *            範囲系でのキーカラム名称
	 * @param isNumber
	 *            対象カラムが数値型チェック
	 * @param condition
	 *            条件の原文字列
	 * @param fm
	 *            対象カラムの書式
	 * @throws Exception
	 * @return
	 */
	public String parseCondition(SqlContext sqlContext, String keyColName1, String keyColName2, boolean isNumber,
			String condition, BcTextFormatter fm) throws Exception {
		// Both the range and non-range branches share the same isNumber flag and formatter; only
		// the column names may differ.
		return parseCondition(sqlContext, keyColName1, isNumber, fm, keyColName2, isNumber, fm, condition);
	}

	/**
	 * 条件解析機能
	 *
	 * @param sqlContext
	 *            SqlContext
	 * @param keyColumn
	 *            対象カラム名称
	 * @param isNumber
	 *            対象カラムが数値型チェック
	 * @param condition
	 *            条件の原文字列
	 * @param fm
	 *            対象カラムの書式
	 * @throws Exception
	 * @return
	 */
	public String parseCondition(SqlContext sqlContext, String keyColumn, boolean isNumber, String condition,
			BcTextFormatter fm) throws Exception {
		return parseCondition(sqlContext, keyColumn, keyColumn, isNumber, condition, fm);
	}

	/**
	 * 単一条件の解析機能
	 *
	 * @param sqlContext
	 *            SqlContext
	 * @param keyColName
	 *            対象カラム名称
	 * @param isNumber
	 *            対象カラムが数値型チェック
	 * @param condition
	 *            条件の原文字列
	 * @param fm
	 *            対象カラムの書式
	 * @throws Exception
	 * @return
	 */
	protected String parseCondition_L2(SqlContext sqlContext, String keyColName, boolean isNumber, String condition,
			BcTextFormatter fm) throws Exception {
		StringBuilder buf = new StringBuilder();
		if (fm != null) {
			// The formatter runs before any numeric conversion, so the number check applies to the
			// formatted text.
			condition = fm.format(condition);
		}
		// Numeric columns get "col=literal", for example " 007 " becomes "K=7". Text columns leave
		// the comparison SQL to SqlContext.createKeywordClause.
		if (isNumber) {
			buf.append(keyColName);
			buf.append("=" + toNumberLiteral(condition));
		} else {
			buf.append(sqlContext.createKeywordClause(keyColName, condition));
		}
		return buf.toString();
	}

	/**
	 * BETWEEN文による範囲指定の解析機能
	 *
	 * @param sqlContext
	 * @param keyColName
	 * @param isNumber
	 * @param condition
	 * @param fm
	 * @throws Exception
	 */
	protected String parseRange(SqlContext sqlContext, String keyColName, boolean isNumber, String condition,
			BcTextFormatter fm) throws Exception {
		String fromStr = null;
		String toStr = null;

		// 文字列分割
		StringTokenizer stTokenizer = new StringTokenizer(condition, rangeSign, true);
		int wordCnt = 0;
		while (stTokenizer.hasMoreTokens()) {
			// This check runs before each read, so a fourth token makes the whole parse fail.
			// "1-2-3" or "1--2" throws here.
			if (wordCnt > 2) {
				throw new Exception("parseRange error.");
			}
			String word = stTokenizer.nextToken();
			// Only the first token can become the lower bound; any later non-sign token overwrites
			// the upper bound.
			if (wordCnt == 0) {
				if (!word.equals(rangeSign)) {
					fromStr = word;
				}
			} else {
				if (!word.equals(rangeSign)) {
					toStr = word;
				}
			}
			wordCnt++;
		}

		// Both bounds are passed to the formatter even when one of them is still null because that
		// side was left open.
		if (fm != null) {
			fromStr = fm.format(fromStr);
			toStr = fm.format(toStr);
		}
		return parseRange_L2(sqlContext, keyColName, fromStr, toStr, isNumber);
	}

	protected String parseRange_L2(SqlContext sqlContext, String keyColName, String fromStr, String toStr,
			boolean isNumber) throws Exception {
		StringBuilder buf = new StringBuilder();
		if (isNumber) {
			// Open bounds stay empty and skip number conversion; SqlContext gets them as-is and
			// decides how to build a one-sided BETWEEN.
			if (!BcStringUtil.isEmpty(fromStr)) {
				fromStr = toNumberLiteral(fromStr);
			}
			if (!BcStringUtil.isEmpty(toStr)) {
				toStr = toNumberLiteral(toStr);
			}
			buf.append(sqlContext.toCondition_between_number(keyColName, fromStr, toStr));
		} else {
			buf.append(sqlContext.toCondition_between_string(keyColName, fromStr, toStr));
		}
		// A non-empty result is wrapped in parentheses so it stays a single operand when
		// OR-joined. An empty result returns null, which parseCondition drops.
		if (!BcStringUtil.isEmpty(buf)) {
			buf.insert(0, "(");
			buf.append(")");
			return buf.toString();
		} else {
			return null;
		}
	}

	/**
	 * 数値条件を数値リテラル文字列に変換する
	 *
	 * @param value
	 * @return
	 * @throws NumberFormatException
	 *             数値として解釈できない場合
	 */
	private static String toNumberLiteral(String value) {
		// A null bound, for example from a formatter that returned null, is rejected here with the
		// same exception type as bad text.
		if (value == null) {
			throw new NumberFormatException("null");
		}
		// BigDecimal parses the trimmed text and re-emits it in plain notation, so "1E+3" becomes
		// "1000" and "0012" becomes "12". Text that is not a number throws NumberFormatException,
		// which aborts the whole parseCondition call.
		return new BigDecimal(value.trim()).toPlainString();
	}

	protected final String parseWildCard(SqlContext sqlContext, String keyColName, String condition,
			BcTextFormatter fm) throws Exception {
		// 構文エスケープ
		String origCond = BcStringUtil.replace(condition, wildCard, sqlContext.getWildCard()).toString();
		// Each underscore is prefixed with a backslash so it is matched literally instead of as a
		// single-character pattern; "A_B?" ends up as "A\_B" plus the wildcard.
		origCond = BcStringUtil
				.replace(origCond, BcStringUtil.UNDER_SCORE_STR,
						new StringBuilder(BcStringUtil.BACKSLASH_STR).append(BcStringUtil.UNDER_SCORE_STR).toString())
				.toString();
		StringBuilder buf = new StringBuilder();
		// The column is wrapped in LOWER(), and the pattern clause built by
		// SqlContext.toPatternMatch is appended right after it.
		buf.append(new StringBuilder("LOWER(").append(keyColName).append(")").toString());
		buf.append(sqlContext.toPatternMatch(origCond));
		return buf.toString();
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @return 条件が空の場合はnull
	 * @throws Exception
	 */
	public SqlWhereElement parseCondition1(SqlContext sqlContext, String keyColumn1, String keyColumn2, String condition,
			BcTextFormatter fm, boolean isNumber) throws Exception {
		// This returns null for empty input, so no element is built; otherwise the fragment is
		// always joined to the query with AND.
		if (BcStringUtil.isEmpty(condition)) {
			return null;
		}
		String query = parseCondition(sqlContext, keyColumn1, keyColumn2, isNumber, condition, fm);
		SqlWhereElement element = new SqlWhereElement();
		element.setLogical_AND();
		element.setFormula(query);
		return element;
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @return 条件が空の場合はnull
	 * @throws Exception
	 */
	public SqlWhereElement parseCondition1(SqlContext sqlContext, String keyColumn, String condition, BcTextFormatter fm,
			boolean isNumber) throws Exception {
		return parseCondition1(sqlContext, keyColumn, keyColumn, condition, fm, isNumber);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 * cndName - 指定された場合、検索条件として登録する<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition, BcTextFormatter fm, String cndName, boolean isNumber) throws Exception {
		// The name/condition pair is recorded only when an element was actually added and cndName
		// is non-empty. The raw condition is stored, not the formatted one.
		SqlWhereElement ele = parseCondition1(sqlContext, keyColumn1, keyColumn2, condition, fm, isNumber);
		if (ele != null) {
			query.addWhereElement(ele);
			if (!BcStringUtil.isEmpty(cndName)) {
				query.addCondition(new BcConditionElement(BcStringUtil.toStringNotNull(cndName),
						BcStringUtil.toStringNotNull(condition)));
			}
		}
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition, BcTextFormatter fm, String cndName) throws Exception {
		// Text column with two key columns and a recorded condition name.
		parseCondition(query, sqlContext, keyColumn1, keyColumn2, condition, fm, cndName, false);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition, BcTextFormatter fm) throws Exception {
		// Text column, no formatter name recorded.
		parseCondition(query, sqlContext, keyColumn1, keyColumn2, condition, fm, null, false);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition,
			BcTextFormatter fm, String cndName) throws Exception {
		// Single column used for both the range and non-range branches.
		parseCondition(query, sqlContext, keyColumn, keyColumn, condition, fm, cndName, false);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition,
			BcTextFormatter fm) throws Exception {
		parseCondition(query, sqlContext, keyColumn, keyColumn, condition, fm, null, false);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition)
			throws Exception {
		// Single text column with no formatter and no recorded name.
		parseCondition(query, sqlContext, keyColumn, keyColumn, condition, null, null, false);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※数値型<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition4Number(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition,
			String cndName) throws Exception {
		// Numeric comparison with no formatter, so each value or bound must parse as a BigDecimal
		// once trimmed.
		parseCondition(query, sqlContext, keyColumn, keyColumn, condition, null, cndName, true);
	}

	/**
	 * 属性値をWHERE条件に組み込む共通関数<br>
	 * ※数値型<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parseCondition4Number(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition)
			throws Exception {
		parseCondition(query, sqlContext, keyColumn, keyColumn, condition, null, null, true);
	}

	/**
	 * 数値型解析処理
	 *
	 * @param sqlContext
	 * @param keyColName1
	 * @param keyColName2
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public String parse4Number(SqlContext sqlContext, String keyColName1, String keyColName2, String condition)
			throws Exception {
		// This returns the fragment string instead of adding it to a query; empty input gives
		// null.
		return parseCondition(sqlContext, keyColName1, keyColName2, true, condition, null);
	}

	/**
	 * 単項数値型解析処理
	 *
	 * @param sqlContext
	 * @param keyColName1
	 * @param condition
	 * @throws Exception
	 */
	public String parse4Number(SqlContext sqlContext, String keyColName1, String condition) throws Exception {
		return parse4Number(sqlContext, keyColName1, keyColName1, condition);
	}

	/**
	 * 文字列型解析処理<br>
	 * maxLength が正の場合、条件を BcGeneralTextFormatter(maxLength, initChar) で書式化して比較する。<br>
	 * ※入力チェック（文字、型等）は省略している。入力が保証された場合のみ利用できる。<br>
	 *
	 * @throws Exception
	 */
	public void parse4String(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition, int maxLength, char initChar) throws Exception {
		// Empty input adds nothing to the query.
		if (BcStringUtil.isEmpty(condition)) {
			return;
		}
		BcGeneralTextFormatter fm = null;
		// A formatter is made only for a positive maxLength; zero or negative compares the text
		// unformatted.
		if (maxLength > 0) {
			fm = new BcGeneralTextFormatter(maxLength, initChar);
		}
		// Unlike the query-taking parseCondition overloads, no name/condition pair is recorded
		// here.
		String query1 = parseCondition(sqlContext, keyColumn1, keyColumn2, false, condition, fm);
		SqlWhereElement element = new SqlWhereElement();
		element.setLogical_AND();
		element.setFormula(query1);
		query.addWhereElement(element);
	}

	/**
	 * STRING型解析
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn1
	 * @param keyColumn2
	 * @param condition
	 * @throws Exception
	 */
	public void parse4String(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition) throws Exception {
		// -1 turns off the formatter, so the '0' fill character has no effect on this path.
		parse4String(query, sqlContext, keyColumn1, keyColumn2, condition, -1, '0');
	}

	/**
	 * 単項STRING型解析
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn
	 * @param condition
	 * @throws Exception
	 */
	public void parse4String(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition)
			throws Exception {
		parse4String(query, sqlContext, keyColumn, keyColumn, condition);
	}

	/**
	 * String型解析処理（maxLength 桁を '0' で書式化）
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn1
	 * @param keyColumn2
	 * @param condition
	 * @param maxLength
	 * @throws Exception
	 */
	public void parse4StringFillZero(SqlWhereQuery query, SqlContext sqlContext, String keyColumn1, String keyColumn2,
			String condition, int maxLength) throws Exception {
		// The same as parse4String with '0' as the fill character; maxLength must be positive for
		// any formatting to happen.
		parse4String(query, sqlContext, keyColumn1, keyColumn2, condition, maxLength, '0');
	}

	/**
	 * 単項String型解析処理（maxLength 桁を '0' で書式化）
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn
	 * @param condition
	 * @param maxLength
	 * @throws Exception
	 */
	public void parse4StringFillZero(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition,
			int maxLength) throws Exception {
		parse4StringFillZero(query, sqlContext, keyColumn, keyColumn, condition, maxLength);
	}

	/**
	 * 単項String型解析処理（コード類で使用するところ）<br>
	 * 範囲や曖昧の取扱いはありません。<br>
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn
	 * @param condition
	 * @param cndName
	 * @throws Exception
	 */
	public void parse4StringSimple(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, String condition,
			String cndName) throws Exception {
		// The text is not split, so range signs, wildcards and separators are compared literally
		// as part of one value.
		if (BcStringUtil.isEmpty(condition)) {
			return;
		}

		SqlWhereElement element = new SqlWhereElement();
		element.setLogical_AND();
		// String.valueOf turns a null column name into the text "null" instead of throwing.
		element.setFormula(new StringBuilder(String.valueOf(keyColumn))
				.append(sqlContext.toCondition_string("=", condition)).toString());
		query.addWhereElement(element);

		if (!BcStringUtil.isEmpty(cndName)) {
			query.addCondition(new BcConditionElement(BcStringUtil.toStringNotNull(cndName),
					BcStringUtil.toStringNotNull(condition)));
		}
	}

	/**
	 * 期間による検索<br>
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn
	 * @param from
	 * @param to
	 * @throws Exception
	 */
	public void period_yyyyMMdd(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, int from, int to)
			throws Exception {
		// A bound of zero or less counts as unset. One positive bound is enough to add a
		// condition, leaving the one-sided form to SqlContext.
		if (from > 0 || to > 0) {
			SqlWhereElement element = new SqlWhereElement();
			element.setLogical_AND();
			element.setFormula(sqlContext.toCondition_period_yyyyMMdd(keyColumn, from, to));
			query.addWhereElement(element);
		}
	}

	/**
	 * 期間の重なりによる検索<br>
	 *
	 * @param query
	 * @param sqlContext
	 * @param startKeyColumn
	 * @param endKeyColumn
	 * @param from
	 * @param to
	 * @throws Exception
	 */
	public void periodOverlap_yyyyMMddd(SqlWhereQuery query, SqlContext sqlContext, String startKeyColumn,
			String endKeyColumn, int from, int to) throws Exception {
		// The same unset rule as period_yyyyMMdd, applied to an overlap between the start/end
		// column pair and the given period.
		if (from > 0 || to > 0) {
			SqlWhereElement element = new SqlWhereElement();
			element.setLogical_AND();
			element.setFormula(sqlContext.periodOverlap_yyyyMMdd(startKeyColumn, endKeyColumn, from, to));
			query.addWhereElement(element);
		}
	}

	/**
	 * Is存在系の検索する場合に使う共通関数<br>
	 *
	 * @param query
	 * @param sqlContext
	 * @param keyColumn
	 * @param isExist
	 * @throws Exception
	 */
	public void IsExistence(SqlWhereQuery query, SqlContext sqlContext, String keyColumn, int isExist) throws Exception {
		// Any isExist value other than TRUE or FALSE adds nothing, which lets callers mean "don't
		// care".
		if (isExist == BcConstants.Existence.TRUE.value) {
			SqlWhereElement ele = new SqlWhereElement();
			ele.setLogical_AND();
			ele.setFormula(new StringBuilder(String.valueOf(sqlContext.func_length(keyColumn))).append(" > 0")
					.toString());
			query.addWhereElement(ele);
		} else if (isExist == BcConstants.Existence.FALSE.value) {
			SqlWhereElement ele = new SqlWhereElement();
			ele.setLogical_AND();
			// The OR is wrapped in parentheses so it stays inside this one AND element. Both
			// zero-length values and NULLs count as missing.
			ele.setFormula(new StringBuilder("(").append(sqlContext.func_length(keyColumn)).append(" <= 0 OR ")
					.append(keyColumn).append(" Is Null)").toString());
			query.addWhereElement(ele);
		}
	}

}
