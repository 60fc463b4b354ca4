/*
 * Builds one DnD processing task per index, giving it its own logger, its own work data source
 * session and the shared URI entity DAO. It then starts the task at once and registers it with the
 * task manager. Index 0 gives the name DnDProcessingTask-#1.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

/**
 * <pre>
 * DnD処理タスクグループ
 * </pre>
 *
 */
public class XfilDnDProcessingTaskGroup extends BcTaskGroup<XfilDnDProcessingTask> {
	
	@Override
	public XfilDnDProcessingTask createTask(int taskIndex) throws Exception {
		String taskName = "DnDProcessingTask-#" + (taskIndex + 1);
		XfilDnDProcessingTask task = new XfilDnDProcessingTask();
		task.setLogger(XfilServerUtil.getInstance().createLogger(taskName));
		task.dtsSessionWk = XfilServerUtil.getInstance().createDtsSession(this, -1);
		
		task.uriEntityDao = XfilServerUtil.getInstance().getUriEntityDAO();

		task.setName(taskName);
		// A new cached pool runs only this task; shutdown right after submit lets the pool end
		// once the task returns.
		ExecutorService executorService = Executors.newCachedThreadPool();
		task.future = executorService.submit(task);
		executorService.shutdown();
		TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
		TskTaskManager.getInstance().addCallableUnit(callableUnit);
		return task;
	}
}
