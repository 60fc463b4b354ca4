/*
 * Renders one WHERE node: the node's own formula followed by its children, which are joined
 * through SqlWhereQuery.toSql and wrapped in parentheses. The logical operator links this node to
 * the node before it and is read by that join, not by toSql itself.
 */
package jp.co.talrilia.sql.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WHERE句の1要素。前の要素との論理演算子 (AND/OR) と条件式を持ち、子要素は括弧でまとめる。
 */
public class SqlWhereElement implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String AND = "AND";

	/** 前の要素との論理演算子 */
	private String logical = AND;
	/** 条件式 */
	private String formula;
	/** 子要素 (条件式の後に括弧で囲んで続ける) */
	public List<SqlWhereElement> whereElementList = new ArrayList<SqlWhereElement>();

	public void setLogical_AND() {
		logical = AND;
	}

	public String getLogical() {
		return logical;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getFormula() {
		return formula;
	}

	/**
	 * 条件式と子要素をSQLにする。例: 式 "a = 1"、子要素 OR "b = 2" と OR "c = 3" は "a = 1 AND (b = 2 OR c = 3)"。
	 */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		if (formula != null && formula.length() > 0) {
			sb.append(formula);
		}
		String children = SqlWhereQuery.toSql(whereElementList);
		if (children.length() > 0) {
			// AND is added only when a formula comes before the group; children alone give just
			// the parenthesised group.
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(").append(children).append(")");
		}
		return sb.toString();
	}
}
