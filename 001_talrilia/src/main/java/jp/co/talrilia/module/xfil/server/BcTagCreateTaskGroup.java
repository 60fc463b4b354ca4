/*
 * Builds and starts one worker of the tag-creation task group for a zero-based index. Each worker
 * gets its own logger, a work data-source session and the shared URI entity DAO. It runs on a new
 * executor, and its future is registered with the task manager so the worker can be tracked.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

/**
 * タグ作成タスクグループ。
 *
 */
public class BcTagCreateTaskGroup extends BcTaskGroup<XfilTagCreateTask>
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	XfilTagCreateTask createTask(final int index) throws Exception
	{
		// The index is zero-based but names are one-based, so index 0 gives the logger
		// "TagCreateTask-1" and the name "Tag Create Task 1".
		final int num = index + 1;

		final XfilTagCreateTask task = new XfilTagCreateTask();
		task.setLogger(XfilServerUtil.getInstance().createLogger("TagCreateTask-" + num));
		task.dtsSessionWk = XfilServerUtil.getInstance().createDtsSession(this, -1L);
		task.uriEntityDao = XfilServerUtil.getInstance().getUriEntityDAO();
		task.setName("Tag Create Task " + num);

		// Each task gets its own cached pool. Calling shutdown right after submit lets the
		// submitted task finish while the pool refuses any further work.
		final ExecutorService executorService = Executors.newCachedThreadPool();
		task.future = executorService.submit(task);
		executorService.shutdown();

		final TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
		TskTaskManager.getInstance().addCallableUnit(callableUnit);

		return task;
	}
}
