/*
 * Keeps a pool of background tasks of one kind topped up. start drops the tasks TskTaskManager no
 * longer reports as running, then asks the subclass for new ones until the pool reaches the
 * requested size. Both methods are synchronized on the group, so concurrent start calls cannot
 * overfill it.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.task.TskAbstractCallable;
import jp.co.talrilia.task.TskTaskManager;

/**
 * 同じ種類のバックグラウンドタスクを決まった数まで動かすグループ。<br>
 * サブクラスの createTask がタスクを作って実行を始め、TskTaskManager に登録する。
 *
 * @param <T> タスクの型
 */
public abstract class BcTaskGroup<T extends TskAbstractCallable<?>> extends BcLoggableObject {

	/** 作ったタスク */
	private final List<T> taskList = new ArrayList<>();

	/**
	 * タスクを作って実行を始める。
	 * @param taskIndex グループの中の番号 (0 から)
	 */
	abstract T createTask(int taskIndex) throws Exception;

	/**
	 * 終わったタスクを除き、動いているタスクが taskCount 個になるまで新しいタスクを始める。
	 */
	public synchronized void start(int taskCount) throws Exception {
		taskList.removeIf(task -> !TskTaskManager.getInstance().isRunning(task));
		// Indexes continue from the surviving count: with 3 wanted and 1 still running, createTask
		// gets 1 and 2. A smaller taskCount stops nothing.
		for (int i = taskList.size(); i < taskCount; i++) {
			taskList.add(createTask(i));
		}
	}

	/** 動いているタスクがあるか */
	public synchronized boolean isRunning() {
		for (T task : taskList) {
			if (TskTaskManager.getInstance().isRunning(task)) {
				return true;
			}
		}
		return false;
	}
}
