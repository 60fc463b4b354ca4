package jp.co.talrilia.scf3.server;

import java.util.List;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * サーバー側でテーブルモデルを別スレッドで作るタスクの基底。<br>
 * サブクラスは taskProcess で tableModel と tableContext を作り、最後に tableColumnList を設定する
 * (RMO は tableColumnList が設定されるのを待ってから tableModel を読む)。
 */
public abstract class ScfTableModelTask extends TskAbstractCallable<Object> {

	public RmiRmoArgument rmoArg;

	/** 作ったテーブルモデル */
	public volatile BcTableModel tableModel;

	/** 読込の付加情報 */
	public volatile BcTableContext tableContext;

	/** 列。設定されるとモデルの作成が終わったとみなされる */
	public volatile List<BcTableColumn> tableColumnList;

	/** このタスクの結果を持つハンドル */
	protected ScfHandle handle;

	public void setHandle(ScfHandle handle) {
		this.handle = handle;
	}
}
