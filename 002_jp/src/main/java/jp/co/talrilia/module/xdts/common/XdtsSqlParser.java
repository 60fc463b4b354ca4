/*
 * Turns one SQL SELECT string into an XdtsExtractionCondition that holds one XdtsSelectContext for
 * each plain SELECT reached, with its select columns, FROM text, WHERE, GROUP BY, HAVING, ORDER BY
 * and LIMIT. createExtractionCondition is the entry point: extractSelect parses the text, and
 * parseSelect hands the body to parseSelectBody. That method sends plain selects to
 * createSelectContext and set operations to parse, which recurses into each branch.
 * createSelectContext walks FROM and joins through parseFrom, parseSubJoin and parseJoin, and
 * WHERE and HAVING through parseWhere; any subselect reached this way goes back to parseSelectBody
 * and is added to the same list. Table and column aliases collect in the shared rsmdSupplement,
 * which must be assigned before any parse method that reaches a table or an alias.
 */
package jp.co.talrilia.module.xdts.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcInteger;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.datasource.util.EtcRsmdSupplement;
import jp.co.talrilia.html.util.HtmlToPlain;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectColumn;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectElemet;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * <pre>
 * SQL解析クラス。
 * 
 * [Select]
 * ・select
 *   ・from
 *     ・table
 * </pre>
 */
public class XdtsSqlParser extends BcLoggableObject {

	HtmlToPlain htmlToPlain = new HtmlToPlain();

	/**
	 * Alias maps filled while parsing: tableAliasMap maps a lower-cased table name to its
	 * lower-cased alias, and columnAliasMap maps "alias-index" to the column text. The field has
	 * no initializer, so it stays null until createExtractionCondition assigns it; calling
	 * parseSelect directly first would throw NullPointerException at the first table or column
	 * alias. Because it is an instance field, two parses running at once on one parser would share
	 * and overwrite it.
	 */
	public EtcRsmdSupplement rsmdSupplement;

	/**
	 * SQLからSelect文を抽出する。Select文でなければnullを返す。
	 *
	 * @param p_query
	 * @return
	 * @throws Exception
	 */
	public Select extractSelect(String p_query) throws Exception {
		getLogger().info("");
		getLogger().info("--------------------------------------------------");
		getLogger().info("#parseSelect");
		getLogger().info("sql=" + p_query);
		getLogger().info("--------------------------------------------------");

		// parseStatements accepts text holding several statements and throws JSqlParser's parse
		// exception on invalid SQL, so syntax errors reach the caller as exceptions rather than
		// null.
		Statements statements = CCJSqlParserUtil.parseStatements(p_query);

		// SQLにセミコロン文字が含まれていると複数Statement扱いとなる。
		List<Statement> statementList = statements.getStatements();
		getLogger().info("Statement数=" + statementList.size());
		for (Statement statement : statementList) {
			getLogger().debug("statement=" + statement);
		}

		// Exactly one statement is expected; "SELECT 1; SELECT 2" gives a size of 2 and is
		// rejected here, before any statement is examined.
		if (statementList.size() > 1) {
			String msg = "Statementが複数含まれています。Statement数=" + statementList.size();
			throw new Exception(msg);
		}

		Statement statement = BcCollectionUtil.getFirst(statementList);
		Select select = null;

		// A single statement that is not a query (an UPDATE, for example) is not an error: the
		// method returns null, and createExtractionCondition passes that null on.
		if (statement instanceof Select) {
			select = (Select) statement;
		}

		return select;
	}

	/**
	 * XdtsExtractionCondition作成。
	 *
	 * @param p_query
	 * @return
	 * @throws Exception
	 */
	public XdtsExtractionCondition createExtractionCondition(String p_query) throws Exception {
		Select select = extractSelect(p_query);
		// Non-SELECT input ends here with null, before any condition object or alias map is
		// created.
		if (select == null) {
			return null;
		}

		XdtsExtractionCondition condition = new XdtsExtractionCondition();
		condition.selectContextList = new ArrayList<XdtsSelectContext>();
		// Keeps the caller's SQL text unchanged; each context's queryOrign holds JSqlParser's
		// re-rendered text instead.
		condition.sqlOrign = p_query;

		// A fresh supplement for each call keeps aliases from an earlier query out of this one.
		rsmdSupplement = new EtcRsmdSupplement();
		parseSelect(select, condition);

		return condition;
	}

	/**
	 * SQLを解析する。
	 *
	 * @param p_select
	 * @throws Exception
	 */
	public void parseSelect(Select p_select, XdtsExtractionCondition p_condition) throws Exception {
		getLogger().debug("[Select]=" + p_select);
		getLogger().debug(XdtsSqlParserUtil.expressionLog("select", p_select));

		SelectBody selectBody = p_select.getSelectBody();
		// The top-level body has no parent context or parent element, so createSelectContext skips
		// the placeholder substitution for it.
		parseSelectBody(selectBody, p_condition, null, null);

		// The main body has already been parsed above. WITH definitions are only logged and never
		// parsed, so a CTE's own SELECT gets no context.
		List<WithItem> withItemList = p_select.getWithItemsList();
		if (withItemList != null) {
			for (WithItem withItem : withItemList) {
				getLogger().debug("#withItem=" + withItem);
			}

			// 【WARNING】WITH文はサポート外。
			return;
		}
	}

	/**
	 * SQLを解析する。
	 *
	 * @param p_selectBody
	 * @param p_condition
	 * @throws Exception
	 */
	public void parseSelectBody(SelectBody p_selectBody, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem) throws Exception {
		getLogger().debug(XdtsSqlParserUtil.expressionLog("selectBody", p_selectBody));

		if (p_selectBody instanceof PlainSelect) {
			// 普通のSELECT文。
			PlainSelect plainSelect = (PlainSelect) p_selectBody;
			// The returned context is not used here; createSelectContext has already added it to
			// p_condition.selectContextList.
			createSelectContext(plainSelect, p_condition, p_parentSelectContext, p_parentElem);

		} else if (p_selectBody instanceof SetOperationList) {
			// UNION等複数のSELECT文。
			SetOperationList setOperationList = (SetOperationList) p_selectBody;

			List<SelectBody> selectBodyList = setOperationList.getSelects();
			getLogger().debug("selectBodyList.size()=" + selectBodyList.size());

			// Each branch of UNION, INTERSECT and similar operations becomes its own context;
			// there is no context for the set as a whole.
			parse(setOperationList, p_condition, p_parentSelectContext, p_parentElem);

		} else {
			// Any other SelectBody implementation stops the whole parse, and the message names its
			// class.
			throw new Exception("selectBody class=" + p_selectBody.getClass().getName());
		}
	}

	/**
	 * UNION等複数のSELECT文を解析する。
	 *
	 * @param p_setOperationList
	 * @throws Exception
	 */
	public void parse(SetOperationList p_setOperationList, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem) throws Exception {
		getLogger().debug(XdtsSqlParserUtil.expressionLog("setOperationList", p_setOperationList));

		List<SelectBody> selectBodyList = p_setOperationList.getSelects();
		// Branches are parsed left to right with the same parent. For a top-level "SELECT a FROM t
		// UNION SELECT b FROM u", this gives contexts 0 and 1.
		for (SelectBody selectBody : selectBodyList) {
			parseSelectBody(selectBody, p_condition, p_parentSelectContext, p_parentElem);
		}

		// Brackets, FETCH, LIMIT, OFFSET, the operators and ORDER BY of the set operation are only
		// logged and stored nowhere.
		List<Boolean> bracketList = p_setOperationList.getBrackets();
		getLogger().debug("bracketList=" + bracketList);

		getLogger().debug("setOperationList.getFetch()=" + p_setOperationList.getFetch());
		getLogger().debug("setOperationList.getLimit()=" + p_setOperationList.getLimit());
		getLogger().debug("setOperationList.getOffset()=" + p_setOperationList.getOffset());

		List<SetOperation> operationList = p_setOperationList.getOperations();
		getLogger().debug("operationList=" + operationList);

		List<OrderByElement> orderByElement = p_setOperationList.getOrderByElements();
		getLogger().debug("orderByElement=" + orderByElement);
	}

	/**
	 * SQLのFROMを解析する。
	 *
	 * @param p_fromItem
	 * @param p_condition
	 * @param p_parentElem
	 * @param p_hierarchy
	 * @throws Exception
	 */
	public void parseFrom(FromItem p_fromItem, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext,
			XdtsSelectElemet p_parentElem, BcInteger p_hierarchy) throws Exception {
		if (p_hierarchy == null) {
			// 初回呼び出し時は階層を新規作成。
			p_hierarchy = new BcInteger();
		}

		// The counter goes up before logging, so the first item visited for a SELECT logs as
		// "fromItem-1". Nested SubJoin items share the same counter.
		p_hierarchy.value++;
		getLogger().debug(XdtsSqlParserUtil.expressionLog("fromItem-" + p_hierarchy, p_fromItem));

		if (p_fromItem instanceof SubSelect) {
			SubSelect subSelect = (SubSelect) p_fromItem;
			getLogger().debug("[subSelect]=" + subSelect);

			// The subquery becomes a new context, and its text in p_parentElem's template (the
			// FROM element) is replaced by its placeholder.
			parseSubSelect(subSelect, p_condition, p_parentSelectContext, p_parentElem);

		} else if (p_fromItem instanceof Table) {
			Table table = (Table) p_fromItem;
			// A plain table adds nothing to the condition; only its alias goes into
			// rsmdSupplement.
			visitTabale(table);

		} else if (p_fromItem instanceof SubJoin) {
			SubJoin subJoin = (SubJoin) p_fromItem;
			// A parenthesised join such as "(a JOIN b ON ...)" is walked item by item with the
			// same counter.
			parseSubJoin(subJoin, p_condition, p_parentSelectContext, p_parentElem, p_hierarchy);

		} else {
			// Other FROM item types abort the parse, and the message is only the class name.
			throw new Exception(p_fromItem.getClass().getName());
		}
	}

	/**
	 * SQLのJoinを解析する。
	 *
	 * @param p_subJoin
	 * @param p_condition
	 * @param p_parentElem
	 * @param p_hierarchy
	 * @throws Exception
	 */
	public void parseSubJoin(SubJoin p_subJoin, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem,
			BcInteger p_hierarchy) throws Exception {
		getLogger().debug("[SubJoin]=" + p_subJoin + " class=" + p_subJoin.getClass().getSimpleName());
		getLogger().debug("  subJoin.getLeft()=" + p_subJoin.getLeft());

		getLogger().debug(
				"  subJoin.getPivot()=" + p_subJoin.getPivot()
						+ " getUnPivot=" + p_subJoin.getUnPivot());
		getLogger().debug("  subJoin.getAlias()=" + p_subJoin.getAlias());

		FromItem fromItem = p_subJoin.getLeft();
		// The left item is visited before the joins, so numbering and alias registration follow
		// the written order.
		parseFrom(fromItem, p_condition, p_parentSelectContext, p_parentElem, p_hierarchy);

		List<Join> joinList = p_subJoin.getJoinList();
		for (Join join : joinList) {
			parseJoin(join, p_condition, p_parentSelectContext, p_parentElem, p_hierarchy);
		}
	}

	/**
	 * SQLのJoinを解析する。
	 *
	 * @param p_join
	 * @param p_condition
	 * @param p_parentElem
	 * @param p_hierarchy
	 * @throws Exception
	 */
	public void parseJoin(Join p_join, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem,
			BcInteger p_hierarchy) throws Exception {
		getLogger().debug(XdtsSqlParserUtil.expressionLog("Join", p_join));

		// 結合先(テーブル等)を解析する。
		FromItem fromItem = p_join.getRightItem();
		parseFrom(fromItem, p_condition, p_parentSelectContext, p_parentElem, p_hierarchy);
	}

	/**
	 * SQLのSubSelectを解析する。
	 *
	 * @param p_subSelect
	 * @param p_condition
	 * @throws Exception
	 */
	public void parseSubSelect(SubSelect p_subSelect, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem) throws Exception {
		getLogger().debug(XdtsSqlParserUtil.expressionLog("subSelect", p_subSelect));
		getLogger().debug("subSelect.getAlias()=" + p_subSelect.getAlias());
		getLogger().debug("subSelect.getPivot()=" + p_subSelect.getPivot());
		getLogger().debug("subSelect.getUnPivot()=" + p_subSelect.getUnPivot());

		SelectBody selectBody = p_subSelect.getSelectBody();
		// The subquery keeps the caller's parent context and parent element, so its placeholder is
		// put into that element's template.
		parseSelectBody(selectBody, p_condition, p_parentSelectContext, p_parentElem);

		// WITH items attached to a subquery are logged only.
		List<WithItem> withItemsList = p_subSelect.getWithItemsList();
		getLogger().debug("withItemsList=" + withItemsList);
	}

	/**
	 * SQLのWhereを解析する。
	 *
	 * @param p_where
	 * @param p_condition
	 * @param p_parentElem
	 * @throws Exception
	 */
	public void parseWhere(Expression p_where, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem) throws Exception {
		getLogger().debug(XdtsSqlParserUtil.expressionLog("where", p_where));

		// A SELECT without WHERE or HAVING reaches here with null and adds nothing.
		if (p_where == null) {
			return;
		}

		// AND, OR and comparison operators are BinaryExpression subclasses in JSqlParser, so both
		// sides are searched. In "a = 1 AND b = (SELECT max(x) FROM t)", the right side of the
		// second EqualsTo is a SubSelect and gets a context. Expression types not handled below
		// are ignored without error.
		if (p_where instanceof BinaryExpression) {
			BinaryExpression binaryExpression = (BinaryExpression) p_where;

			Expression leftExpression = binaryExpression.getLeftExpression();
			parseWhere(leftExpression, p_condition, p_parentSelectContext, p_parentElem);

			Expression rightExpression = binaryExpression.getRightExpression();
			parseWhere(rightExpression, p_condition, p_parentSelectContext, p_parentElem);

		} else if (p_where instanceof Parenthesis) {
			Parenthesis parenthesis = (Parenthesis) p_where;

			parseWhere(parenthesis.getExpression(), p_condition, p_parentSelectContext, p_parentElem);

		} else if (p_where instanceof SubSelect) {
			SubSelect subSelect = (SubSelect) p_where;
			parseSubSelect(subSelect, p_condition, p_parentSelectContext, p_parentElem);
		}
	}

	/**
	 * SELECT(PlainSelect)を解析する。
	 *
	 * @param p_plainSelect
	 * @param p_condition
	 * @throws Exception
	 */
	public XdtsSelectContext createSelectContext(PlainSelect p_plainSelect, XdtsExtractionCondition p_condition,
			XdtsSelectContext p_parentSelectContext, XdtsSelectElemet p_parentElem) throws Exception {
		XdtsSelectContext selectContext = new XdtsSelectContext();
		selectContext.controlContextList = new ArrayList<XdtsControlContext>();

		// Ids are zero-based and follow creation order. The parent takes its id before any child
		// is visited, so in "SELECT * FROM (SELECT a FROM t) x" the outer SELECT is 0 and the
		// inner one is 1.
		selectContext.id = p_condition.selectContextList.size();
		// The context is added before its clauses are visited, so nested contexts always come
		// after their parent in the list.
		selectContext.queryOrign = p_plainSelect.toString();
		p_condition.selectContextList.add(selectContext);

		String placeholder = XdtsSqlParserUtil.toPlaceholderSubSelect(selectContext.id);
		getLogger().debug("placeholder=" + placeholder);

		// 親要素のテンプレート内のSELECT文をプレースホルダに置換する。
		if (p_parentElem != null) {
			// The search text is JSqlParser's rendering of this SELECT. The parent template was
			// built from the same kind of toString output, so the subquery text can be found there
			// and replaced by the placeholder for this id.
			String str = XdtsSqlParserUtil.replaceFirst(p_parentElem.template, p_plainSelect.toString(), placeholder);
			getLogger().debug("str=" + str);

			p_parentElem.template = str;
		}

		// SELECT
		selectContext.selectColumnList = new ArrayList<XdtsSelectColumn>();
		// Columns are numbered from 1 in select-list order through order = i + 1. The zero-based i
		// is what visitColumnAlias puts in its key.
		for (int i = 0; i < p_plainSelect.getSelectItems().size(); i++) {
			SelectItem selectItem = p_plainSelect.getSelectItems().get(i);
			getLogger().debug(XdtsSqlParserUtil.expressionLog("selectItem", selectItem));

			if (selectItem instanceof SelectExpressionItem) {
				SelectExpressionItem selectExpressionItem = (SelectExpressionItem) selectItem;
				Expression expression = selectExpressionItem.getExpression();

				getLogger().debug(XdtsSqlParserUtil.expressionLog("selectExpressionItem", expression));
				XdtsSelectColumn selectColumn = new XdtsSelectColumn();

				// テーブル or カラム名称
				selectColumn.tableColumnName = new XdtsSelectElemet();
				// orign and template start equal; template only changes when a nested subquery is
				// replaced by its placeholder.
				selectColumn.tableColumnName.orign = expression.toString().trim();
				selectColumn.tableColumnName.template = selectColumn.tableColumnName.orign;

				if (expression instanceof SubSelect) {
					SubSelect subSelect = (SubSelect) expression;
					// A scalar subquery in the select list uses this column's element as its
					// parent, so only the column's template gets the placeholder.
					parseSubSelect(subSelect, p_condition, p_parentSelectContext, selectColumn.tableColumnName);
				}

				// カラムエイリアス
				Alias alias = selectExpressionItem.getAlias();
				if (alias != null) {
					// エイリアスあり。
					selectColumn.alias = alias.getName();
					// Both the select column and rsmdSupplement record the alias; the supplement
					// records only plain column references.
					visitColumnAlias(selectExpressionItem, alias, i);
				}

				selectColumn.order = i + 1;
				selectContext.selectColumnList.add(selectColumn);

			} else if (selectItem instanceof AllColumns || selectItem instanceof AllTableColumns) {
				// selectItem=*
				// selectItem=table名.*

				XdtsSelectColumn selectColumn = new XdtsSelectColumn();

				// テーブル or カラム名称
				selectColumn.tableColumnName = new XdtsSelectElemet();
				selectColumn.tableColumnName.orign = selectItem.toString().trim();
				selectColumn.tableColumnName.template = selectColumn.tableColumnName.orign;

				selectColumn.order = i + 1;
				selectContext.selectColumnList.add(selectColumn);

			} else {
				// Any other select item kind aborts the parse, and the message is the item text.
				throw new Exception(selectItem.toString());
			}
		}

		// Each context gets exactly five control entries in this order: select, from, where, order
		// by, row limit. GROUP BY and HAVING add none.
		XdtsControlContext controlContext = XdtsSqlParserUtil.createSelectContext();
		selectContext.controlContextList.add(controlContext);

		// FROM
		{
			controlContext = XdtsSqlParserUtil.createFromContext();

			FromItem fromItem = p_plainSelect.getFromItem();
			StringBuilder sb = new StringBuilder();
			if (fromItem != null) {
				sb.append(fromItem.toString());
			}

			List<Join> joinList = p_plainSelect.getJoins();
			if (!BcCollectionUtil.isEmpty(joinList)) {
				for (int i = 0; i < joinList.size(); i++) {
					Join join = joinList.get(i);
					// Each join goes on its own line after a newline and a space, for example "emp
					// e\n JOIN dept d ON e.d = d.id".
					sb.append("\n ").append(join.toString());
				}
			}

			selectContext.from = new XdtsSelectElemet();
			selectContext.from.orign = sb.toString();
			selectContext.from.template = selectContext.from.orign;
			selectContext.controlContextList.add(controlContext);

			// A new counter is shared by the from item and the joins, so from items are numbered
			// 1, 2, 3… per SELECT in visit order. The number is used only in the log label.
			BcInteger hierarchy = new BcInteger();
			if (fromItem != null) {
				// The FROM element is the parent here, so subqueries in FROM or in joins write
				// their placeholders into selectContext.from.template.
				parseFrom(fromItem, p_condition, selectContext, selectContext.from, hierarchy);
			}
			if (!BcCollectionUtil.isEmpty(joinList)) {
				for (Join join : joinList) {
					// Other join targets (table functions, LATERAL, VALUES) are left as written.
					FromItem joinItem = join.getRightItem();
					if (joinItem instanceof Table || joinItem instanceof SubSelect || joinItem instanceof SubJoin) {
						parseJoin(join, p_condition, selectContext, selectContext.from, hierarchy);
					}
				}
			}
		}

		// WHERE(Expression)
		{
			Expression where = p_plainSelect.getWhere();

			selectContext.whereBase = new XdtsSelectElemet();
			selectContext.whereBase.orign = BcStringUtil.toString(where);
			selectContext.whereBase.template = selectContext.whereBase.orign;

			controlContext = XdtsSqlParserUtil.createWhereContext();
			selectContext.controlContextList.add(controlContext);

			// The WHERE element is the template target for subqueries found in the condition.
			parseWhere(where, p_condition, p_parentSelectContext, selectContext.whereBase);
		}

		// GROUP BY
		{
			GroupByElement groupByElement = p_plainSelect.getGroupBy();
			if (groupByElement != null) {
				// Only the text is kept, joined with ", ", so "GROUP BY a, b" gives "a, b".
				// Subqueries in GROUP BY are not parsed, and groupBy stays null when there is no
				// GROUP BY.
				ExpressionList expressionList2 = groupByElement.getGroupByExpressionList();
				List<Expression> groupByExpressions = expressionList2.getExpressions();
				getLogger().debug("expressionList2.size()=" + groupByExpressions.size());

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < groupByExpressions.size(); i++) {
					Expression expression = groupByExpressions.get(i);
					getLogger().debug(XdtsSqlParserUtil.expressionLog("groupByElement", expression));

					if (i > 0) {
						sb.append(", ");
					}
					sb.append(expression.toString());
				}
				selectContext.groupBy = sb.toString();
			} else {
				selectContext.groupBy = null;
			}
		}

		// HAVING
		{
			Expression havingExpression = p_plainSelect.getHaving();

			// Unlike WHERE, no control context is added for HAVING.
			selectContext.having = new XdtsSelectElemet();
			selectContext.having.orign = BcStringUtil.toString(havingExpression);
			selectContext.having.template = selectContext.having.orign;

			// WHEREと同じ扱いとする。
			parseWhere(havingExpression, p_condition, p_parentSelectContext, selectContext.having);
		}

		// ORDER BY
		{
			controlContext = XdtsSqlParserUtil.createOrderByContext();
			selectContext.controlContextList.add(controlContext);

			List<OrderByElement> orderByElementList = p_plainSelect.getOrderByElements();
			// All ORDER BY elements go into one MmdIndex in written order. isAsc() is false only
			// for DESC, so "ORDER BY a, b DESC" gives a ascending and b descending. The list is
			// empty when there is no ORDER BY.
			selectContext.orderByList = new ArrayList<MmdIndex>();
			if (orderByElementList != null) {
				MmdIndex mmdIndex = new MmdIndex();

				for (int i = 0; i < orderByElementList.size(); i++) {
					OrderByElement orderByElement = orderByElementList.get(i);

					MmdIndexElement indexElement = new MmdIndexElement();
					indexElement.columnName = orderByElement.getExpression().toString();
					indexElement.isAscending = orderByElement.isAsc();
					mmdIndex.indexElementList.add(indexElement);
				}

				selectContext.orderByList.add(mmdIndex);
			}
			
			// ソートをサポート
			{
				// Without ORDER BY, the list is empty and the order-by control keeps the default
				// value set by createOrderByContext.
				if (selectContext.orderByList.size() > 0) {
					MmdIndex mmdIndex = selectContext.orderByList.get(0);
					controlContext.defaultValue = XdtsSqlConditionUtil.createIndex(mmdIndex);
				}
			}
		}

		// ROWLIMIT
		{
			controlContext = XdtsSqlParserUtil.createRowLimitContext();

			Limit limit = p_plainSelect.getLimit();
			if (limit != null) {
				// Only the LIMIT row count is copied, as text: "LIMIT 100" gives "100". An offset
				// held in the Limit, and any other row-limit syntax, are not read.
				Expression expression = limit.getRowCount();
				
				// limit件数をサポート
				controlContext.defaultValue = expression.toString();
			}

			selectContext.controlContextList.add(controlContext);
		}

		return selectContext;
	}

	/**
	 * [Table]
	 *
	 * @param p_table
	 * @throws Exception
	 */
	protected void visitTabale(Table p_table) throws Exception {
		getLogger().debug("[Table]='" + p_table + "'  name=" + p_table.getName());
		Alias alias = p_table.getAlias();
		if (alias != null) {
			// テーブルエイリアスあり。
			rsmdSupplement.tableAliasMap.put(p_table.getName().toLowerCase(), alias.getName().toLowerCase());
		}
	}

	/**
	 * [Join]
	 *
	 * @param p_join
	 * @throws Exception
	 */
	protected void visitJoin(Join p_join) throws Exception {
		getLogger().debug(
				"[Join]='" + p_join + " getASTNode=" + p_join.getASTNode() + " getJoinWindow=" + p_join.getJoinWindow());

		FromItem fromItem = p_join.getRightItem();

		// fromItem=aaaaaaaa as r2 getPivot=null getUnPivot=null
		getLogger().debug(
				"  fromItem=" + fromItem + " getPivot=" + fromItem.getPivot() + " getUnPivot=" + fromItem.getUnPivot());

		Alias alias = fromItem.getAlias();
		if (alias != null) {
			// テーブルエイリアスあり。
			String tableName = getName(fromItem.toString());
			rsmdSupplement.tableAliasMap.put(tableName.toLowerCase(), alias.getName().toLowerCase());
		}
	}

	/**
	 * [ColumnAlias]
	 * カラムエイリアス情報を画面表示項目情報に付加する。
	 *
	 * @param p_selectExpressionItem
	 * @param p_alias
	 * @param p_columnIndex
	 * @throws Exception
	 */
	protected void visitColumnAlias(SelectExpressionItem p_selectExpressionItem, Alias p_alias,
			int p_columnIndex) throws Exception {
		getLogger().debug("[ColumnAlias]='" + p_alias.getName() + "' columnIndex=" + p_columnIndex);
		getLogger().debug("  selectExpressionItem.getExpression()=" + p_selectExpressionItem.getExpression());

		// Only bare column references are recorded. For the first item "e.emp_no AS No", the key
		// is "no-0" and the value is "e.emp_no". Expressions and functions with aliases are
		// skipped.
		if (p_selectExpressionItem.getExpression() instanceof Column) {
			String key = p_alias.getName().toLowerCase() + "-" + p_columnIndex;
			rsmdSupplement.columnAliasMap.put(key, p_selectExpressionItem.getExpression().toString());
		} else {
			// Column以外の場合はログ出力のみ。
			getLogger().debug("selectExpressionItem.getExpression()=" + p_selectExpressionItem.getExpression().getClass());
		}
	}

	/**
	 * テーブル名/カラム名 - エイリアス名を空白区切りで分けて元の名称を抽出。
	 *
	 * @param p_columnName
	 * @return
	 * @throws Exception
	 */
	protected String getName(String p_columnName) throws Exception {
		// The first whitespace-separated token is the name, so "emp e" gives "emp". Text that
		// starts with whitespace yields an empty first token, and so an empty name.
		String[] splits = p_columnName.split("\\s+");
		return splits[0];
	}

}
