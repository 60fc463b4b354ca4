/*
 * Builds each video capture worker with its own logger, sessions and DAO, starts it on a fresh
 * executor and registers it with TskTaskManager so the task can be tracked through its future.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

public class XfilVideoCaptureTaskGroup extends BcTaskGroup<XfilVideoCaptureTask> {

	@Override
	XfilVideoCaptureTask createTask(int index) throws Exception {
		// Index 0 gives "VideoCaptureTask-#1".
		String name = "VideoCaptureTask-#" + (index + 1);
		XfilVideoCaptureTask task = new XfilVideoCaptureTask();
		task.setLogger(XfilServerUtil.getInstance().createLogger(name));
		DtsSessionFactory dtsSessionFactoryMain = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main");
		task.dtsSessionMain = dtsSessionFactoryMain.createSession(this);
		task.dtsSessionMain.getConnection().setLendingTimeout(-1L);
		task.dtsSessionWk = XfilServerUtil.getInstance().createDtsSession(this, -1L);
		task.uriEntityDao = XfilServerUtil.getInstance().getUriEntityDAO();
		
		task.setName(name);
		
	    ExecutorService executorService = Executors.newCachedThreadPool();
	    task.future = executorService.submit(task);
	    // shutdown only stops the executor from taking more work; the task already submitted keeps
	    // running to its end.
	    executorService.shutdown();

	    TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
		TskTaskManager.getInstance().addCallableUnit(callableUnit);
		
		return task;
	}
}
