/*
 * Runs tasks on a single daemon thread and blocks each caller until its task finishes. Tasks
 * submitted from several threads therefore run one at a time, in submission order. The instance is
 * a lazily created singleton.
 */
package jp.co.talrilia.scf.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * サーバーのジョブのタスクを実行する。タスクは 1 つずつ順に(前のタスクが終わってから)実行する。
 */
public class ScfScheduler extends BcLoggableObject {

	private static final class SingletonHolder {
		private static final ScfScheduler instance = new ScfScheduler();
	}

	/** タスクの実行スレッド(1 本) */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "ScfScheduler");
		// A daemon thread keeps the idle executor from holding the JVM open at shutdown.
		thread.setDaemon(true);
		return thread;
	});

	private ScfScheduler() {
	}

	public static ScfScheduler getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * タスクを実行し、終わるまで待つ。タスクの例外はそのまま投げる。
	 */
	public void executeTask(Callable<?> task) throws Exception {
		Future<?> future = executorService.submit(task);
		try {
			// An interrupt while waiting throws InterruptedException without cancelling the task.
			future.get();
		} catch (ExecutionException ex) {
			// Checked and runtime exceptions from the task are rethrown unwrapped; an Error cause
			// stays wrapped in the ExecutionException.
			Throwable cause = ex.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw ex;
		}
	}
}
