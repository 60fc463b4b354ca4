/*
 * Holds extra information about a table read: a title, the main table name, the read time in
 * milliseconds, and a condition list that the setter stores by reference.
 */
package jp.co.talrilia.base.table;

import java.io.Serializable;
import java.util.List;

/**
 * テーブル読み込みの付加情報. サーバで作られ、カラムリストとともにクライアントへ渡されます.
 */
public class BcTableContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** タイトル (FROM句など) */
	public String title;

	/** 主となるテーブル名 */
	public String tableName;

	/** レコード取得にかかった時間 (ミリ秒) */
	public long elapsedTime;

	/** 抽出条件のリスト */
	private List conditionList;

	public void setConditionList(List conditionList) {
		this.conditionList = conditionList;
	}
}
