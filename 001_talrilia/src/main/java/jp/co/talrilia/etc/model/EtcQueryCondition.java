/*
 * Serializable set of public fields naming a data source, table and columns, plus sort direction
 * and row limit, for a column-value query.
 */
package jp.co.talrilia.etc.model;

import java.io.Serializable;
import java.util.List;

/**
 * カラムの値の一覧を取得する問合せの条件.
 */
public class EtcQueryCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** データソース名. */
	public String datasourceName;

	/** テーブル名. */
	public String tableName;

	/** カラム名のリスト. */
	public List<String> columNameList;

	/** 昇順か(false は降順). */
	public boolean ascending;

	/** 行数制限. */
	public int rowLimit;
}
