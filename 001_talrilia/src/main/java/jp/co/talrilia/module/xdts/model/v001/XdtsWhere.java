/*
 * Joins the top-level WHERE elements into one condition string. Each element turns its own nested
 * elements into SQL through toSql, so the elements form a tree.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 画面の入力から作るWHERE句の要素のリスト。
 */
public class XdtsWhere implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 要素 */
	public List<XdtsWhereElement> whereElementList = new ArrayList<XdtsWhereElement>();

	/** WHERE句の条件部分 (WHEREは含まない)。要素を論理演算子でつなぐ (先頭要素の演算子は使わない)。無ければ空文字列 */
	public String toWhereClause() {
		return toSql(whereElementList);
	}

	/**
	 * An element that gives empty SQL is skipped along with its operator, so the first non-empty
	 * element decides the start and its own operator is never written.
	 */
	static String toSql(List<XdtsWhereElement> list) {
		StringBuilder sb = new StringBuilder();
		for (XdtsWhereElement element : list) {
			String sql = element.toSql();
			if (sql.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" ").append(element.getLogical()).append(" ");
			}
			sb.append(sql);
		}
		return sb.toString();
	}
}
