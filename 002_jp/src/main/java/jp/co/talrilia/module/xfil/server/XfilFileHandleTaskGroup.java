/*
 * Creates and starts file handle tasks. Each task gets a logger, a session from the "main"
 * factory, a work session and the shared URI entity DAO. It then runs at once on its own executor
 * and is registered with the task manager. Index 0 gives the name FileHandleTask-#1.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

/**
 * <pre>
 * ファイル処理タスクグループ
 * </pre>
 *
 */
public class XfilFileHandleTaskGroup extends BcTaskGroup<XfilFileHandleTask> {
	
	@Override
	XfilFileHandleTask createTask(int taskIndex) throws Exception {
		String taskName = "FileHandleTask-#" + (taskIndex + 1);
		XfilFileHandleTask task = new XfilFileHandleTask();
		task.setLogger(XfilServerUtil.getInstance().createLogger(taskName));
		
		DtsSessionFactory dtsSessionFactoryMain = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main");
		task.dtsSessionMain = dtsSessionFactoryMain.createSession(this);
		// The main session's connection gets a lending timeout of -1 before the task starts; the
		// task closes this session when it finishes.
		task.dtsSessionMain.getConnection().setLendingTimeout(-1);
		
		task.dtsSessionWk = XfilServerUtil.getInstance().createDtsSession(this, -1);
		
		task.uriEntityDao = XfilServerUtil.getInstance().getUriEntityDAO();

		task.setName(taskName);
		// Shutdown right after submit lets this single-task pool end once the task returns.
		ExecutorService executorService = Executors.newCachedThreadPool();
		task.future = executorService.submit(task);
		executorService.shutdown();
		TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
		TskTaskManager.getInstance().addCallableUnit(callableUnit);
		return task;
	}
}
