/*
 * Drives one table load and reports each phase to the ScfTableLoadEventHandler listeners.
 * taskProcess fires tableLoadStarted and sends the request. It then either reports a non-table
 * result, or reports the columns and fetches FETCH_SIZE rows at a time until eod or cancel. The
 * load ends with tableLoadFinished followed by loaded, or with canceled. cancel notifies
 * cancelStarted before the base class sets the flag and cancels on the server. init must run
 * before each reuse, because it resets rowCount and loadedRowCount together with the base state.
 */
package jp.co.talrilia.scf3.client;

import java.util.List;

import javax.swing.event.EventListenerList;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.rmi.model.RmiRespons;

/**
 * 一覧を読み込むタスク。要求を送り、列を受け取ってからハンドルの行を FETCH_SIZE 行ずつ最後まで読み、
 * その都度 ScfTableLoadEventHandler に知らせる。<br>
 * 結果がハンドルでないとき(更新件数など)は generalResultReceived で知らせる。
 */
public class ScfTableLoadTask extends ScfSqlClientTask {

	/** イベントの受け手 */
	private final EventListenerList eventListenerList = new EventListenerList();

	/** 全行数(不明なら -1) */
	protected int rowCount;

	/** 読んだ行数 */
	protected int loadedRowCount;

	public EventListenerList getEventListenerList() {
		return eventListenerList;
	}

	@Override
	public void init() throws Exception {
		super.init();
		rowCount = -1;
		loadedRowCount = 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object taskProcess() throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.tableLoadStarted(this);
		}

		RmiRespons rmiRes;
		try {
			rmiRes = sendRequest();
		} catch (Exception ex) {
			if (!canceled) {
				throw ex;
			}
			// 中断した検索の例外
			getLogger().info("canceled: " + ex);
			fireCanceled();
			return null;
		}
		Object columns = rmiRes.getObject("tableColumnList");
		// The load is treated as canceled when the flag is set, or when the response has a handle,
		// no columns and a non-null "result".
		if (canceled || (handleId != null && columns == null && rmiRes.getObject("result") != null)) {
			fireCanceled();
			return null;
		}
		if (handleId == null || !(columns instanceof List)) {
			// 表でない結果: 更新件数など
			Object generalResult = handleId != null ? columns : rmiRes.getObject("result") != null ? rmiRes.getObject("result") : rmiRes.getData();
			for (ScfTableLoadEventHandler handler : getHandlers()) {
				handler.generalResultReceived(this, generalResult);
			}
			// eod is set to true so listeners see the non-table result as a complete load.
			eod = true;
			fireTableLoadFinished();
			return generalResult;
		}

		List<BcTableColumn> tableColumnList = (List<BcTableColumn>) columns;
		Number size = (Number) rmiRes.getObject("tb_rs");
		// A missing "tb_rs" leaves rowCount at -1, meaning the total is unknown.
		rowCount = size != null ? size.intValue() : -1;
		BcTableContext tableContext = (BcTableContext) rmiRes.getObject("tb_ctx");
		fireTableColumnReceived(tableColumnList, rowCount, tableContext);

		while (!eod && !canceled) {
			List<List> rowList;
			try {
				rowList = getNextRecord(FETCH_SIZE);
			} catch (Exception ex) {
				// A fetch failure after cancel ends the loop quietly; any other failure is
				// rethrown.
				if (!canceled) {
					throw ex;
				}
				break;
			}
			// A cancel that lands during a fetch drops that batch without reporting it.
			if (canceled) {
				break;
			}
			// Example: fetches of 100, 100 and 42 rows give loadedRowCount 100, 200 and 242.
			loadedRowCount += rowList.size();
			fireRowListReceived(rowList);
			for (ScfTableLoadEventHandler handler : getHandlers()) {
				handler.loadedRowSizeChanged(this, rowCount, loadedRowCount);
			}
		}
		if (canceled) {
			fireCanceled();
			return null;
		}
		fireTableLoadFinished();
		return null;
	}

	/**
	 * 列を受け取ったことを知らせる。
	 */
	protected void fireTableColumnReceived(List<BcTableColumn> tableColumnList, int rowCount, BcTableContext tableContext) throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.tableColumnReceived(this, tableColumnList, rowCount, tableContext);
		}
	}

	/**
	 * 行を受け取ったことを知らせる。
	 */
	protected void fireRowListReceived(List<List> rowList) throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.rowListReceived(this, rowList);
		}
	}

	/**
	 * 読込の終わりを知らせ、続けて loaded を呼ぶ。
	 */
	protected void fireTableLoadFinished() throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.tableLoadFinished(this, eod);
		}
		fireLoaded();
	}

	/**
	 * 受け取った行を表示し終えたことを知らせる。
	 */
	protected void fireLoaded() throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.loaded(this, eod);
		}
	}

	/**
	 * Shared by the canceled request, the cancel response and the canceled fetch loop.
	 */
	private void fireCanceled() throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.canceled(this);
		}
	}

	@Override
	public void cancel(Object source) throws Exception {
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			handler.cancelStarted(this, source);
		}
		super.cancel(source);
	}

	/**
	 * 例外を記録し、受け手に知らせる。
	 */
	@Override
	protected void handleException(Throwable throwable) {
		super.handleException(throwable);
		// A failure in one listener's tableLoadError is logged, so the remaining listeners are
		// still notified.
		for (ScfTableLoadEventHandler handler : getHandlers()) {
			try {
				handler.tableLoadError(this, throwable);
			} catch (Exception ex) {
				BcLogUtil.error(ex);
			}
		}
	}

	private ScfTableLoadEventHandler[] getHandlers() {
		// getListeners returns a new array, so listeners added or removed during a loop do not
		// affect that loop.
		return eventListenerList.getListeners(ScfTableLoadEventHandler.class);
	}
}
