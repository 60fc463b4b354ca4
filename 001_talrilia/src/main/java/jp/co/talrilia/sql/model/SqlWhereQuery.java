/*
 * Holds the WHERE nodes that become SQL and a separate list of display conditions that no SQL
 * rendering here reads. The static toSql serves both toWhereClause and SqlWhereElement.toSql, so
 * nested child lists recurse through it.
 */
package jp.co.talrilia.sql.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.util.BcConditionElement;

/**
 * WHERE句の要素のリストと、画面に表示するための条件 (名前と値) のリスト。
 */
public class SqlWhereQuery implements Serializable {
	private static final long serialVersionUID = 1L;

	/** WHERE句の要素 */
	private final List<SqlWhereElement> whereElementList = new ArrayList<SqlWhereElement>();
	/** 表示用の条件 */
	private final List<BcConditionElement> conditionList = new ArrayList<BcConditionElement>();

	public void addWhereElement(SqlWhereElement whereElement) {
		whereElementList.add(whereElement);
	}

	public List<SqlWhereElement> getWhereElementList() {
		return whereElementList;
	}

	public void addCondition(BcConditionElement conditionElement) {
		conditionList.add(conditionElement);
	}

	/**
	 * 要素を論理演算子でつなぐ (先頭要素の演算子は使わない)。空の要素は飛ばす。
	 */
	static String toSql(List<SqlWhereElement> list) {
		StringBuilder sb = new StringBuilder();
		for (SqlWhereElement element : list) {
			String sql = element.toSql();
			// A skipped node adds no operator, e.g. x = 1, an empty node, then y = 2 yields x = 1
			// AND y = 2.
			if (sql.length() == 0) {
				continue;
			}
			// An operator is written only once some text exists, so the first rendered node's
			// operator is dropped.
			if (sb.length() > 0) {
				sb.append(" ").append(element.getLogical()).append(" ");
			}
			sb.append(sql);
		}
		return sb.toString();
	}

	/** WHERE句の条件部分 (WHEREは含まない)。要素が無ければ空文字列 */
	public String toWhereClause() {
		return toSql(whereElementList);
	}
}
