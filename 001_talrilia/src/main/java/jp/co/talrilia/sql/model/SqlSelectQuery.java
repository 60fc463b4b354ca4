package jp.co.talrilia.sql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT文の部品。SqlContext.buildSelectQuery で方言に合ったSQLにする。RMIで送れるよう直列化できる。
 */
public class SqlSelectQuery extends SqlWhereQuery {
	private static final long serialVersionUID = 1L;

	/** 取得行数の上限 (0以下は無制限) */
	public long rowLimit;
	/** 読み飛ばす行数 (0以下は無し) */
	public long rowOffset;

	/** 選択カラム */
	private final List<String> selectColumnList = new ArrayList<String>();
	/** FROM句 */
	private String fromClause;
	/** GROUP BY の要素 (カラム名) */
	private final List<String> groupByList = new ArrayList<String>();
	/** ORDER BY の要素 ("name DESC" など) */
	private final List<String> orderByList = new ArrayList<String>();
	/** WHERE の条件の ? に順に入れる値 */
	public final List<Object> parameterList = new ArrayList<Object>();

	public void addSelectColumn(String column) {
		selectColumnList.add(column);
	}

	public List<String> getSelectColumnList() {
		return selectColumnList;
	}

	public void setFromClause(String fromClause) {
		this.fromClause = fromClause;
	}

	public String getFromClause() {
		return fromClause;
	}

	public List<String> getGroupByList() {
		return groupByList;
	}

	public List<String> getOrderByList() {
		return orderByList;
	}

	/**
	 * FROM句の先頭のテーブル名。例: "xfil_entity AS a, x" は "xfil_entity"。
	 */
	public String getMainTableName() {
		if (fromClause == null) {
			return null;
		}
		String name = fromClause.trim().split("[\\s,]+")[0];
		return name.length() == 0 ? null : name;
	}
}
