/*
 * Each doLoad builds a new ScfTableLoadTask on the client container's agent, attaches an
 * InnerLoadEventHandler and starts it through the task scheduler. The task thread then reports
 * through that handler, which forwards column and row events to this panel's methods and load
 * errors to handleException. Those methods move the table work onto the Swing event thread. When
 * visual saving is on, columnWidthMap survives across loads, so column widths can be restored by
 * header after the column list is rebuilt.
 */
package jp.co.talrilia.scf5.swg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf3.client.ScfSqlClientTask;
import jp.co.talrilia.scf3.client.ScfTableLoadEventHandler;
import jp.co.talrilia.scf3.client.ScfTableLoadTask;
import jp.co.talrilia.task.Z_TskTaskScheduler;

/**
 * 要求の一覧を読み込みながら表示する Swing のテーブルパネル。<br>
 * setVisualSaveEnavled(true) なら、読み直しても同じ見出しの列は前の幅のままにする。
 */
public class IswgLoadableTablePanel extends IswgTablePanel {

	private static final long serialVersionUID = 1L;

	/** 列幅を読み直しても保つなら true */
	private boolean visualSaveEnavled;

	/** 見出しごとの列幅 */
	private final Map<Object, Integer> columnWidthMap = new HashMap<Object, Integer>();

	public IswgLoadableTablePanel() throws Exception {
	}

	public void setVisualSaveEnavled(boolean visualSaveEnavled) {
		this.visualSaveEnavled = visualSaveEnavled;
	}

	/**
	 * 要求の一覧を別スレッドで読み込み、届いた順に表示する。
	 */
	public void doLoad(RmiRequest rmiReq) throws Exception {
		// Each call creates and starts its own task with its own event handler.
		ScfTableLoadTask tableLoadTask = new ScfTableLoadTask();
		tableLoadTask.init();
		tableLoadTask.setLocalAgent(ScfClientContainer.getInstance().getAgent());
		tableLoadTask.setRequest(rmiReq);
		tableLoadTask.getEventListenerList().add(ScfTableLoadEventHandler.class, new InnerLoadEventHandler());
		Z_TskTaskScheduler.getInstance().startTask(tableLoadTask);
	}

	/**
	 * 列を受け取った(読込タスクのスレッドで呼ばれる)。テーブルの列を作り直す。
	 */
	public void tableColumnReceived(ScfSqlClientTask sqlClientTask, List<BcTableColumn> tableColumnList, int rowSize, BcTableContext tableContext) throws Exception {
		// 一覧として表示するので読み込み専用にする (HfxLoadableTablePane と同じ)。ダブルクリックは行を開く側が受ける。
		tableColumnList.forEach(tableColumn -> tableColumn.isEditable = false);
		// invokeAndWait blocks the task thread until the columns have been rebuilt, so rows posted
		// later with invokeLater always land in the new column layout.
		SwingUtilities.invokeAndWait(() -> {
			if (visualSaveEnavled) {
				// Widths are recorded from the old columns before setTableColumnList replaces
				// them, keyed by header value, so a column headed "Name" at 120 pixels gets 120
				// again even if its position changes.
				for (int i = 0; i < getTableView().getColumnCount(); i++) {
					TableColumn column = getTableView().getColumnModel().getColumn(i);
					columnWidthMap.put(column.getHeaderValue(), column.getWidth());
				}
			}
			getTableView().setTableColumnList(tableColumnList);
			// visualSaveEnavled is part of the loop condition, so nothing is restored when saving
			// is off; headers missing from the map keep the width the table view gives them.
			for (int i = 0; visualSaveEnavled && i < getTableView().getColumnCount(); i++) {
				TableColumn column = getTableView().getColumnModel().getColumn(i);
				Integer width = columnWidthMap.get(column.getHeaderValue());
				if (width != null) {
					column.setPreferredWidth(width);
				}
			}
		});
	}

	/**
	 * 行を受け取った(読込タスクのスレッドで呼ばれる)。テーブルに加える。
	 */
	public void rowListReceived(ScfSqlClientTask sqlClientTask, List<List> rowList) throws Exception {
		// invokeLater lets the task thread continue reading without waiting for the table to
		// repaint, and rows are added in the order the batches arrive.
		SwingUtilities.invokeLater(() -> getTableView().addRowList(rowList));
	}

	/** 読込タスクのイベントをこのパネルに届ける */
	private class InnerLoadEventHandler implements ScfTableLoadEventHandler {

		/**
		 * Only column, row and error events are acted on; the other callbacks are empty, so
		 * progress, completion and cancellation change nothing in this panel.
		 */
		@Override
		public void tableLoadStarted(ScfTableLoadTask tableLoadTask) throws Exception {
		}

		@Override
		public void tableColumnReceived(ScfTableLoadTask tableLoadTask, List<BcTableColumn> tableColumnList, int rowCount, BcTableContext tableContext) throws Exception {
			IswgLoadableTablePanel.this.tableColumnReceived(tableLoadTask, tableColumnList, rowCount, tableContext);
		}

		@Override
		public void rowListReceived(ScfTableLoadTask tableLoadTask, List<List> rowList) throws Exception {
			IswgLoadableTablePanel.this.rowListReceived(tableLoadTask, rowList);
		}

		/**
		 * When the load ends, the rows already added stay in the table; the eod flag is not used.
		 */
		@Override
		public void tableLoadFinished(ScfTableLoadTask tableLoadTask, boolean eod) throws Exception {
		}

		@Override
		public void loadedRowSizeChanged(ScfTableLoadTask tableLoadTask, int rowCount, int loadedRowCount) throws Exception {
		}

		@Override
		public void generalResultReceived(ScfTableLoadTask tableLoadTask, Object generalResult) throws Exception {
		}

		@Override
		public void cancelStarted(ScfTableLoadTask tableLoadTask, Object source) throws Exception {
		}

		@Override
		public void canceled(ScfTableLoadTask tableLoadTask) throws Exception {
		}

		@Override
		public void tableLoadError(ScfTableLoadTask tableLoadTask, Throwable throwable) {
			// Load errors reach the same exception handler that the panel's own listeners use.
			handleException(throwable);
		}
	}
}
