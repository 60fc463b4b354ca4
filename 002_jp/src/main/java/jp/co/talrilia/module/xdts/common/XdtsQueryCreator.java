/*
 * Turns an extraction condition into SQL text by building one SELECT statement per select context,
 * starting at id 0. Each statement joins the context's column, FROM, WHERE, GROUP BY, HAVING and
 * ORDER BY templates. Its WHERE, ORDER BY and row limit come either from the context's own
 * wherecClauseSql, orderBy and rowLimit, or from its control values. Placeholders for later
 * contexts are then filled by building those contexts recursively, and the row limit is applied
 * last through the SqlContext.
 */
package jp.co.talrilia.module.xdts.common;

import java.util.regex.Pattern;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.etc.model.EtcColumnCondition;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectColumn;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsWhere;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 抽出条件からSELECT文を作る。各SELECT文コンテキストの句 (テンプレート) をつなぎ、コントロールの値 (入力値、
 * 無ければ初期値) をWHERE句、ORDER BY、行数の上限にする (WEB画面が wherecClauseSql を作っていれば、それと
 * orderBy, rowLimit)。テンプレートの副問合せのプレースホルダはそのコンテキストの文にする。
 */
public class XdtsQueryCreator extends BcLoggableObject {

	/** WEB画面の ORDER BY: 列名 (と ASC / DESC) をカンマでつないだもの */
	static final Pattern ORDER_BY_INPUT;
	static {
		// One item is a dotted name whose parts are each either a double-quoted name or a run of
		// letters, digits, '_' or '$', optionally followed by ASC or DESC.
		String item = "(?:\"[^\"]+\"|[\\p{L}\\p{N}_$]+)(?:\\.(?:\"[^\"]+\"|[\\p{L}\\p{N}_$]+))*(?:\\s+(?:ASC|DESC))?";
		// matches() must cover the whole text, so "a, t.b desc" passes while "a + 1" fails on the
		// '+'.
		ORDER_BY_INPUT = Pattern.compile("\\s*" + item + "\\s*(?:,\\s*" + item + "\\s*)*", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @return 一番外側のSELECT (ID 0) の文
	 */
	public String createSelectQuery(SqlContext sqlContext, XdtsExtractionCondition extractionCondition) throws Exception {
		return createSelectQuery(sqlContext, extractionCondition, (XdtsUserSetting) null);
	}

	/**
	 * @param userSetting 入力値の無いコントロールの値をこの設定から取る (XdtsUtil.getDefaultValue、null は初期値だけ)
	 * @return 一番外側のSELECT (ID 0) の文
	 */
	public String createSelectQuery(SqlContext sqlContext, XdtsExtractionCondition extractionCondition, XdtsUserSetting userSetting) throws Exception {
		String query = createSelectQuery(sqlContext, extractionCondition, 0, userSetting);
		getLogger().debug("query=" + query);
		return query;
	}

	/** IDのSELECT文コンテキストの文 */
	protected String createSelectQuery(SqlContext sqlContext, XdtsExtractionCondition extractionCondition, int selectContextId, XdtsUserSetting userSetting) throws Exception {
		// The id is taken as the position in selectContextList.
		XdtsSelectContext selectContext = extractionCondition.selectContextList.get(selectContextId);
		StringBuilder sb = new StringBuilder("SELECT ");
		for (int i = 0; i < selectContext.selectColumnList.size(); i++) {
			XdtsSelectColumn selectColumn = selectContext.selectColumnList.get(i);
			sb.append(i == 0 ? "" : ", ").append(selectColumn.tableColumnName.template);
			if (!BcStringUtil.isEmpty(selectColumn.alias)) {
				sb.append(" AS ").append(selectColumn.alias);
			}
		}
		if (!BcStringUtil.isEmpty(selectContext.from.template)) {
			sb.append(" FROM ").append(selectContext.from.template);
		}

		// WHERE: 元の条件と、コントロールの値の条件をANDでつなぐ。画面の入力から作った条件 (wherecClauseSql) が
		// あれば、コントロールの値の代わりにそれと orderBy, rowLimit を使う
		XdtsWhere xdtsWhere = new XdtsWhere();
		String orderBy = null;
		// -1 means no limit; only a positive value reaches setLimit below.
		long rowLimit = -1;
		if (selectContext.wherecClauseSql != null) {
			xdtsWhere = selectContext.wherecClauseSql;
			orderBy = selectContext.orderBy;
			// The web screen's text goes into the statement, so only column names are taken
			if (!BcStringUtil.isEmpty(orderBy) && !ORDER_BY_INPUT.matcher(orderBy).matches()) {
				throw new Exception("ORDER BY: " + orderBy);
			}
			rowLimit = selectContext.rowLimit;
		} else {
			for (XdtsControlContext controlContext : selectContext.controlContextList) {
				// Controls with neither input nor default add nothing to the statement.
				String value = XdtsUtil.getDefaultValue(controlContext, userSetting);
				if (BcStringUtil.isEmpty(value)) {
					continue;
				}
				if (controlContext.contextType == XdtsConstants.ContextType.General) {
					EtcColumnCondition columnCondition = new EtcColumnCondition();
					columnCondition.tableColumnName = controlContext.tableColumnName;
					columnCondition.sqlTypeId = controlContext.sqlTypeId;
					columnCondition.isAnd = controlContext.isAnd;
					columnCondition.patternMatch = controlContext.patternMatch;
					columnCondition.value = value;
					XdtsSqlConditionUtil.createWhereClause_L2(sqlContext, xdtsWhere, columnCondition);
				} else if (controlContext.contextType == XdtsConstants.ContextType.OrderBy) {
					// If several OrderBy controls have values, the last one wins; RowLimit works
					// the same way.
					orderBy = value;
				} else if (controlContext.contextType == XdtsConstants.ContextType.RowLimit) {
					// Non-numeric text throws NumberFormatException and stops building the
					// statement.
					rowLimit = Long.parseLong(value.trim());
				}
			}
		}
		String whereBase = selectContext.whereBase == null ? null : selectContext.whereBase.template;
		String whereInput = xdtsWhere.toWhereClause();
		// With base "x = 1" and input "y = 2" this gives "WHERE (x = 1) AND (y = 2)". The
		// parentheses keep an OR inside either side from mixing with the AND.
		if (!BcStringUtil.isEmpty(whereBase) && !BcStringUtil.isEmpty(whereInput)) {
			sb.append(" WHERE (").append(whereBase).append(") AND (").append(whereInput).append(")");
		} else if (!BcStringUtil.isEmpty(whereBase)) {
			sb.append(" WHERE ").append(whereBase);
		} else if (!BcStringUtil.isEmpty(whereInput)) {
			sb.append(" WHERE ").append(whereInput);
		}
		if (!BcStringUtil.isEmpty(selectContext.groupBy)) {
			sb.append(" GROUP BY ").append(selectContext.groupBy);
		}
		if (selectContext.having != null && !BcStringUtil.isEmpty(selectContext.having.template)) {
			sb.append(" HAVING ").append(selectContext.having.template);
		}
		if (!BcStringUtil.isEmpty(orderBy)) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		String query = sb.toString();

		// 副問合せ (後に作られたコンテキスト) のプレースホルダを、その文にする
		if (!BcCollectionUtil.isEmpty(extractionCondition.selectContextList)) {
			// Only contexts after this one are searched. Each placeholder is replaced once by that
			// context's full statement, built with this same method, so a subselect can in turn
			// expand its own later contexts.
			for (int id = selectContextId + 1; id < extractionCondition.selectContextList.size(); id++) {
				String placeholder = XdtsSqlParserUtil.toPlaceholderSubSelect(id);
				if (query.contains(placeholder)) {
					query = XdtsSqlParserUtil.replaceFirst(query, placeholder, createSelectQuery(sqlContext, extractionCondition, id, userSetting));
				}
			}
		}
		// The limit is applied after the subselects are in place, so it wraps the finished
		// statement, and only when it is positive.
		if (rowLimit > 0) {
			query = sqlContext.setLimit(query, rowLimit);
		}
		return query;
	}
}
