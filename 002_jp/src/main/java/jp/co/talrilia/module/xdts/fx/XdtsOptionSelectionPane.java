/*
 * Lists the distinct values of the given columns with their row counts, ordered by count, and lets
 * the user pick several of them. doLoad builds a grouped SELECT and runs it. getValueList then
 * returns the first column of each selected row.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.SelectionMode;

import jp.co.talrilia.etc.model.EtcQueryCondition;
import jp.co.talrilia.scf4.fx.HfxLoadableTablePane;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * カラムの値を出現件数の順に並べ、選ばせる表 (値と件数の 2 列、複数選択)。
 */
class XdtsOptionSelectionPane extends HfxLoadableTablePane {

	public XdtsOptionSelectionPane() throws Exception {
	}

	/**
	 * 条件のテーブルを条件のカラムでまとめ、件数の順 (ascending が false なら多い順) に rowLimit 行まで読み込む。
	 */
	public void doLoad(EtcQueryCondition queryCondition) throws Exception {
		SqlSelectQuery selectQuery = new SqlSelectQuery();
		for (String columnName : queryCondition.columNameList) {
			selectQuery.addSelectColumn(columnName);
		}
		// COUNT(*) follows the value columns, so with one value column each row is the value, then
		// its count.
		selectQuery.addSelectColumn("COUNT(*)");
		selectQuery.setFromClause(queryCondition.tableName);
		selectQuery.getGroupByList().addAll(queryCondition.columNameList);
		// With ascending false this adds COUNT(*) DESC, which puts the most frequent values first.
		selectQuery.getOrderByList().add("COUNT(*) " + (queryCondition.ascending ? "ASC" : "DESC"));
		selectQuery.rowLimit = queryCondition.rowLimit;
		executeQuery(queryCondition.datasourceName, selectQuery);
		// 読み込みのたびに表が作り直されるので、その表を複数選択にする
		getTableView().getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
	}

	/**
	 * 選ばれている行の値 (先頭のカラム) のリスト。選ばれた順。
	 */
	public List<Object> getValueList() throws Exception {
		List<Object> valueList = new ArrayList<>();
		for (Object item : getTableView().getSelectionModel().getSelectedItems()) {
			// Each row is a List, and index 0 is the first value column, so with several columns
			// only the first is returned.
			valueList.add(((List<?>) item).get(0));
		}
		return valueList;
	}
}
