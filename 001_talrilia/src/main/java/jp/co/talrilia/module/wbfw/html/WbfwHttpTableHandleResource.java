/*
 * Extends the SQL handle resource with a list of extraction conditions that callers attach through
 * setConditionList.
 */
package jp.co.talrilia.module.wbfw.html;

import java.util.List;

import jp.co.talrilia.scf3.server.ScfSqlHandleResource;

/**
 * 画面の表の元になる検索結果を持つハンドル資源. 結果セットとセッションは ScfSqlHandleResource と同じく閉じる.
 */
public class WbfwHttpTableHandleResource extends ScfSqlHandleResource {

	/** 抽出条件のリスト */
	@SuppressWarnings("rawtypes")
	private List conditionList;

	@SuppressWarnings("rawtypes")
	public void setConditionList(List conditionList) {
		this.conditionList = conditionList;
	}
}
