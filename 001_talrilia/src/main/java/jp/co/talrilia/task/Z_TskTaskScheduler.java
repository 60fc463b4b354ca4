/*
 * Submits tasks to a shared cached thread pool and registers each with its Future in
 * TskTaskManager.
 */
package jp.co.talrilia.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * クライアントのタスクを別スレッドで実行し、TskTaskManager に登録する。
 */
public class Z_TskTaskScheduler {

	private static final class SingletonHolder {
		private static final Z_TskTaskScheduler instance = new Z_TskTaskScheduler();
	}

	/** 実行スレッド(デーモン: 終了を妨げない) */
	private final ExecutorService executorService = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "Z_TskTaskScheduler");
		// Daemon threads let the JVM exit while tasks still run.
		thread.setDaemon(true);
		return thread;
	});

	private Z_TskTaskScheduler() {
	}

	public static Z_TskTaskScheduler getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * タスクの実行を始める。
	 */
	public void startTask(TskAbstractCallable<?> task) {
		Future<?> future = executorService.submit(task);
		// Registration follows submission, so a fast task may already be done when isRunning first
		// sees it.
		TskTaskManager.getInstance().addCallableUnit(new TskCallableUnit(task, future));
	}
}
