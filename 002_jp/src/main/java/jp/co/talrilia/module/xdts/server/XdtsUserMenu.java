/*
 * Serializable menu state: a result timeout, four display switches named like XdtsTreeCreator's,
 * and the list of tree items.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.Serializable;
import java.util.List;

import jp.co.talrilia.web.jquery.jstree.JsTreeItem;

/**
 * ユーザメニュー
 * 
 */
public class XdtsUserMenu implements Serializable {

	private static final long serialVersionUID = 4071802358814074092L;

	/** 処理のtimeout */
	public int resultTimeout;

	/** テーブル表示するか(true=する) */
	public boolean sw_table;

	/** ビュー表示するか(true=する) */
	public boolean sw_view;

	/** SQL表示するか(true=する) */
	public boolean sw_sql;

	/** 抽出条件表示するか(true=する) */
	public boolean sw_condition;

	/** ツリー */
	public List<JsTreeItem> treeList;

}
