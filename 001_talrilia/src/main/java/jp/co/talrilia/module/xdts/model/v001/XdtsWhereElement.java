/*
 * Holds one WHERE node: an optional formula, the operator that joins it to the element before it,
 * and child elements. toSql turns the children into SQL through XdtsWhere.toSql.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WHERE句の1要素。前の要素との論理演算子 (AND/OR) と条件式、括弧でまとめる子要素。
 */
public class XdtsWhereElement implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 前の要素との論理演算子 */
	private String logical = "AND";
	/** 条件式 */
	private String formula;
	/** 子要素 */
	public List<XdtsWhereElement> whereElementList = new ArrayList<XdtsWhereElement>();

	public void setLogical_AND() {
		logical = "AND";
	}

	public void setLogical_OR() {
		logical = "OR";
	}

	/**
	 * Takes any text and stores it unchecked; it is placed between spaces as it stands.
	 */
	public void setLogical(String logical) {
		this.logical = logical;
	}

	public String getLogical() {
		return logical;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/** 条件式と、括弧で囲んだ子要素をSQLにする。例: 式 "a = 1"、子要素 OR "b = 2" と OR "c = 3" は "a = 1 AND (b = 2 OR c = 3)" */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		// A null or empty formula adds nothing, so an element may be only a bracketed group of
		// children.
		if (formula != null && formula.length() > 0) {
			sb.append(formula);
		}
		String children = XdtsWhere.toSql(whereElementList);
		if (children.length() > 0) {
			// The formula and the children group are always joined by AND; the children's own
			// operators apply only inside the brackets.
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(").append(children).append(")");
		}
		return sb.toString();
	}
}
