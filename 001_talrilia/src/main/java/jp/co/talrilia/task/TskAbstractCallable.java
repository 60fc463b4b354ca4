/*
 * Runs a subclass's taskProcess as a Callable, calling taskFinished on success and handleException
 * on failure, which records and logs the throwable before it is rethrown.
 */
package jp.co.talrilia.task;

import java.util.concurrent.Callable;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * バックグラウンドで実行するタスクの基底。処理本体は taskProcess に書く。<br>
 * 正常に終わると taskFinished、例外が起きると handleException を呼び、例外はそのまま呼び出し元(Future.get)へ投げる。
 *
 * @param <T> 処理結果の型
 */
public abstract class TskAbstractCallable<T> extends BcLoggableObject implements Callable<T> {

	/** 今回の実行中に起きた例外。handleException で記録し、実行の始めに消す */
	private volatile Throwable throwable;

	@Override
	public T call() throws Exception {
		// Cleared first so a reused instance does not report an earlier run's failure.
		throwable = null;
		try {
			T result = taskProcess();
			taskFinished();
			return result;
		} catch (Exception | Error ex) {
			handleException(ex);
			// Rethrown unchanged, so an executor's Future.get reports it wrapped in
			// ExecutionException.
			throw ex;
		}
	}

	/**
	 * タスクの処理本体。
	 */
	protected abstract T taskProcess() throws Exception;

	/**
	 * 処理が正常に終わったときに呼ばれる。標準では何もしない。
	 */
	protected void taskFinished() {
	}

	/**
	 * 処理中の例外を記録してログに出す。getThrowable で参照できる。
	 */
	protected void handleException(Throwable throwable) {
		this.throwable = throwable;
		getLogger().error(throwable);
	}

	/**
	 * @return 今回の実行中に起きた例外。無ければ null
	 */
	public Throwable getThrowable() {
		return throwable;
	}
}
