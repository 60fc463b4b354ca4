/*
 * Builds and starts one worker of the video-capture task group. It follows the same steps as the
 * tag task group, but this worker holds two sessions: one from the "main" session factory and one
 * work session. Both are given a lending timeout of -1 before the task is submitted to its own
 * executor and registered with the task manager.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

/**
 * 動画キャプチャタスクグループ。
 *
 */
public class BcVideoCaptureTaskGroup extends BcTaskGroup<XfilVideoCaptureTask>
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	XfilVideoCaptureTask createTask(final int index) throws Exception
	{
		// A zero-based index gives one-based names, for example index 2 gives "Video Capture Task
		// 3".
		final int num = index + 1;

		final XfilVideoCaptureTask task = new XfilVideoCaptureTask();
		task.setLogger(XfilServerUtil.getInstance().createLogger("VideoCaptureTask-" + num));
		DtsSessionFactory dtsSessionFactoryMain = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main");
		task.dtsSessionMain = dtsSessionFactoryMain.createSession(this);
		// The main session's connection gets the same -1 lending timeout that the work session
		// receives through createDtsSession.
		task.dtsSessionMain.getConnection().setLendingTimeout(-1L);
		task.dtsSessionWk = XfilServerUtil.getInstance().createDtsSession(this, -1L);
		task.uriEntityDao = XfilServerUtil.getInstance().getUriEntityDAO();
		task.setName("Video Capture Task " + num);

		// The pool is shut down right after submit, so it runs only this one task and then ends.
		final ExecutorService executorService = Executors.newCachedThreadPool();
		task.future = executorService.submit(task);
		executorService.shutdown();

		final TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
		TskTaskManager.getInstance().addCallableUnit(callableUnit);

		return task;
	}
}
