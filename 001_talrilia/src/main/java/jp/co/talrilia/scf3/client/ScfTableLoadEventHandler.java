package jp.co.talrilia.scf3.client;

import java.util.EventListener;
import java.util.List;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;

/**
 * ScfTableLoadTask の読込の進み具合を受け取る。呼ばれるのは読込タスクのスレッド。
 */
public interface ScfTableLoadEventHandler extends EventListener {

	/** 読込を始めた */
	void tableLoadStarted(ScfTableLoadTask tableLoadTask) throws Exception;

	/**
	 * 列を受け取った。
	 * @param rowCount 全行数(サーバーが数えられないときは -1)
	 */
	void tableColumnReceived(ScfTableLoadTask tableLoadTask, List<BcTableColumn> tableColumnList, int rowCount, BcTableContext tableContext) throws Exception;

	/** 行を受け取った */
	void rowListReceived(ScfTableLoadTask tableLoadTask, List<List> rowList) throws Exception;

	/** 読込が終わった(eod: 最後の行まで読んだ) */
	void tableLoadFinished(ScfTableLoadTask tableLoadTask, boolean eod) throws Exception;

	/** 読んだ行数が変わった */
	void loadedRowSizeChanged(ScfTableLoadTask tableLoadTask, int rowCount, int loadedRowCount) throws Exception;

	/** 表でない結果(更新件数など)を受け取った */
	void generalResultReceived(ScfTableLoadTask tableLoadTask, Object generalResult) throws Exception;

	/** 中断を始めた */
	void cancelStarted(ScfTableLoadTask tableLoadTask, Object source) throws Exception;

	/** 中断した */
	void canceled(ScfTableLoadTask tableLoadTask) throws Exception;

	/** 読込中に例外が起きた */
	void tableLoadError(ScfTableLoadTask tableLoadTask, Throwable throwable);

	/**
	 * 受け取った行を表示し終えた(tableLoadFinished の後)。標準では何もしない。
	 */
	default void loaded(ScfSqlClientTask sqlClientTask, boolean eod) throws Exception {
	}
}
