/*
 * Holder for a server-built table model, its context, the task object and Future building it, and
 * the read position rowSeq. Closing cancels the Future with interruption when it is set and leaves
 * the model as it is.
 */
package jp.co.talrilia.scf2.server;

import java.util.concurrent.Future;

import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.scf.common.ScfHandleResource;

/**
 * テーブルモデルを持つハンドル資源。クライアントは ScfDatabaseRMO.getNextRecord で rowSeq の次の行から読む。
 */
public class ScfTableHandleResource implements ScfHandleResource {

	/** モデルを作っているタスク */
	public Object tmpObject;

	/** タスクの Future */
	public Future<?> future;

	public BcTableModel tableModel;

	public BcTableContext tableContext;

	/** 最後に送った行(まだ無ければ -1) */
	public int rowSeq = -1;

	@Override
	public void close() throws Exception {
		if (future != null) {
			future.cancel(true);
		}
	}
}
