/*
 * Turns metadata and condition models into pieces of SQL: ordering strings from an index or an
 * ordering model, a SELECT over a model's table columns, and WHERE elements built from one
 * column's search condition. createWhereClause_L2 chooses by JDBC type. Numbers go through
 * SqlConditionParser and are converted with toXdtsWhere; text is split and turned into a
 * pattern-match clause. Booleans and date or timestamp periods become single AND elements built by
 * SqlContext. toXdtsWhere and toXdtsWhereElement copy a SqlWhereQuery tree into the Xdts model
 * recursively, keeping logical operators and formulas.
 */
package jp.co.talrilia.module.xdts.common;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.etc.model.EtcColumnCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsOrderBy;
import jp.co.talrilia.module.xdts.model.v001.XdtsOrderByElement;
import jp.co.talrilia.module.xdts.model.v001.XdtsWhere;
import jp.co.talrilia.module.xdts.model.v001.XdtsWhereElement;
import jp.co.talrilia.sql.SqlConditionParser;
import jp.co.talrilia.sql.SqlConditionSpliter;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.sql.model.SqlWhereElement;
import jp.co.talrilia.sql.model.SqlWhereQuery;

public class XdtsSqlConditionUtil {

  /**
   * Private constructor; every member of this class is static.
   */
  private XdtsSqlConditionUtil() throws Exception {
  }

  /**
   * Produces one entry per index element, in index order: the column name, with " DESC" appended
   * for descending elements. Columns a ascending and b descending give ["a", "b DESC"]; an empty
   * index gives an empty list.
   */
  public static List<String> createOrderByList(MmdIndex mmdIndex) throws Exception {
    List<String> orderByList = new ArrayList<String>();

    for (int i = 0; i < mmdIndex.indexElementList.size(); i++) {
      MmdIndexElement indexElement = mmdIndex.indexElementList.get(i);
      StringBuilder sb = new StringBuilder();
      sb.append(indexElement.columnName);
      if (!indexElement.isAscending) {
        sb.append(" DESC");
      }
      orderByList.add(sb.toString());
    }
    return orderByList;
  }

  /**
   * ORDER BY の中身 (ORDER BY は含まない)。例: a 昇順、b 降順は "a, b DESC"。
   */
  public static String createIndex(MmdIndex mmdIndex) throws Exception {
    return String.join(", ", createOrderByList(mmdIndex));
  }

  /**
   * Joins the elements with ", " and appends " DESC" to descending ones, so x ascending and y
   * descending give "x, y DESC". An empty element list gives the empty string.
   */
  public static String toOrderByString(XdtsOrderBy xdtsOrderBy) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < xdtsOrderBy.orderByElementList.size(); i++) {
      XdtsOrderByElement orderByElement = xdtsOrderBy.orderByElementList.get(i);
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(orderByElement.name);
      if (!orderByElement.isAscending) {
        sb.append(" DESC");
      }
    }
    return sb.toString();
  }

  /**
   * Uses the model's table column names as the select list and its table name as the FROM clause;
   * sqlContext is not read here.
   */
  public static SqlSelectQuery createSelectQuery(SqlContext sqlContext, MmdModel mmdModel) throws Exception {
    SqlSelectQuery selectQuery = new SqlSelectQuery();
    List<String> tableColumnNameList = MmdUtil.toTableColumnNameList(mmdModel);
    selectQuery.getSelectColumnList().addAll(tableColumnNameList);
    selectQuery.setFromClause(mmdModel.tableName);
    return selectQuery;
  }

  /**
   * Appends zero or more WHERE elements for a single column condition to xdtsWhere; an empty
   * condition value adds nothing.
   */
  public static void createWhereClause_L2(SqlContext sqlContext, XdtsWhere xdtsWhere, EtcColumnCondition columnCondition) throws Exception {
    if (BcStringUtil.isEmpty(columnCondition.value)) {
      return;
    }

    if (SqlUtil.isNumber(columnCondition.sqlTypeId)) {
      SqlWhereQuery sqlWhereQuery = new SqlWhereQuery();
      SqlConditionParser.getInstance().parseCondition4Number(sqlWhereQuery, sqlContext, columnCondition.tableColumnName, columnCondition.value);
      // Parsed number conditions are copied element by element, keeping the logical operators the
      // parser set; if the parser produced none, nothing is added.
      XdtsWhere xdtsWhere2 = toXdtsWhere(sqlWhereQuery);
      if (!BcCollectionUtil.isEmpty(xdtsWhere2.whereElementList)) {
        for (XdtsWhereElement xdtsWhereElement : xdtsWhere2.whereElementList) {
          xdtsWhere.whereElementList.add(xdtsWhereElement);
        }
        return;
      }
    } else if (SqlUtil.isText(columnCondition.sqlTypeId)) {
      // Text values are split into a list. The patternMatch setting shapes the clause, and isAnd
      // decides whether it joins with AND or OR.
      List<String> conditionValueList = SqlConditionSpliter.getInstance().split(columnCondition.value);
      if (conditionValueList.size() > 0) {
        String tmpStr = sqlContext.createPatternMatchClause(columnCondition.tableColumnName, //
            columnCondition.patternMatch, true, false, conditionValueList);
        XdtsWhereElement whereElement = new XdtsWhereElement();
        if (columnCondition.isAnd) {
          whereElement.setLogical_AND();
        } else {
          whereElement.setLogical_OR();
        }
        whereElement.setFormula(tmpStr);
        xdtsWhere.whereElementList.add(whereElement);
      }
    } else if (SqlUtil.isBoolean(columnCondition.sqlTypeId)) {
      // When parsing gives null no element is added; otherwise the condition always joins with
      // AND.
      Boolean bool = BcBooleanUtil.parseBoolean(columnCondition.value, true);
      if (bool != null) {
        XdtsWhereElement whereElement = new XdtsWhereElement();
        whereElement.setLogical_AND();
        if (columnCondition.sqlTypeId == java.sql.Types.BIT) {
          whereElement.setFormula(sqlContext.toCondition_boolean(columnCondition.tableColumnName, bool, true));
        } else {
          whereElement.setFormula(sqlContext.toCondition_boolean(columnCondition.tableColumnName, bool, true));
        }
        xdtsWhere.whereElementList.add(whereElement);
      }
    } else if (//
        (columnCondition.sqlTypeId == Types.DATE) //
            || (columnCondition.sqlTypeId == Types.TIMESTAMP) //
    ) {
      // The value is read as a CSV row whose first two entries are converted to the start and end
      // Calendars of the period. DATE columns get a date period condition and TIMESTAMP columns a
      // date-time one.
      List<String> valueList = BcCsvUtil.parseCsvRow(columnCondition.value, true);
      Calendar calendar1 = BcTimeUtil.toCalendar(valueList.get(0));
      Calendar calendar2 = BcTimeUtil.toCalendar(valueList.get(1));
      XdtsWhereElement whereElement = new XdtsWhereElement();
      whereElement.setLogical_AND();
      if (columnCondition.sqlTypeId == Types.DATE) {
        whereElement.setFormula(sqlContext.toCondition_period_date(columnCondition.tableColumnName, calendar1, calendar2));
      } else {
        whereElement.setFormula(sqlContext.toCondition_period_datetime(columnCondition.tableColumnName, calendar1, calendar2));
      }
      xdtsWhere.whereElementList.add(whereElement);
    } else {
      // Any other JDBC type adds no element and is only logged at debug level.
      BcLogUtil.debug("Not suppoted JDBC Type. " + columnCondition.sqlTypeId + ":" + SqlUtil.toJdbcType(columnCondition.sqlTypeId) //
          + " tableColumnName=" + columnCondition.tableColumnName //
      );
    }
  }

  public static XdtsWhere toXdtsWhere(SqlWhereQuery sqlWhereQuery) throws Exception {
    XdtsWhere xdtsWhere = new XdtsWhere();
    for (SqlWhereElement sqlWhereElement : sqlWhereQuery.getWhereElementList()) {
      XdtsWhereElement xdtsWhereElement = toXdtsWhereElement(sqlWhereElement);
      xdtsWhere.whereElementList.add(xdtsWhereElement);
    }
    return xdtsWhere;
  }

  /**
   * Copies the logical operator and formula, then recurses into child elements so nested groups
   * keep their structure; a leaf returns right after the copy.
   */
  public static XdtsWhereElement toXdtsWhereElement(SqlWhereElement sqlWhereElement1) throws Exception {
    XdtsWhereElement xdtsWhereElement1 = new XdtsWhereElement();
    xdtsWhereElement1.setLogical(sqlWhereElement1.getLogical());
    xdtsWhereElement1.setFormula(sqlWhereElement1.getFormula());
    if (BcCollectionUtil.isEmpty(sqlWhereElement1.whereElementList)) {
      return xdtsWhereElement1;
    }

    for (SqlWhereElement sqlWhereElement2 : sqlWhereElement1.whereElementList) {
      XdtsWhereElement xdtsWhereElement2 = toXdtsWhereElement(sqlWhereElement2);
      xdtsWhereElement1.whereElementList.add(xdtsWhereElement2);
    }
    return xdtsWhereElement1;
  }
}
