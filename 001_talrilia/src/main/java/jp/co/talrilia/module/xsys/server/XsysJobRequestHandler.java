/*
 * Runs one JobRunr job request by loading the xsys job it names from the "main" data source,
 * turning that job's task list into an XsysTaskCallable and passing it to ScfScheduler. Control
 * flows run → run2 → run3 → createTaskCallable: run2 owns the session and run3 and
 * createTaskCallable only use it while it is open. Any exception is logged and rethrown before the
 * progress bar is touched, so the bar is filled only after run2 returns normally.
 */
package jp.co.talrilia.module.xsys.server;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xsys.dao.XsysJobDAO;
import jp.co.talrilia.module.xsys.dao.XsysTaskDAO;
import jp.co.talrilia.module.xsys.model.XsysJob;
import jp.co.talrilia.module.xsys.model.XsysTask;
import jp.co.talrilia.scf.scheduler.ScfScheduler;

import org.jobrunr.jobs.context.JobContext;
import org.jobrunr.jobs.context.JobDashboardProgressBar;
import org.jobrunr.jobs.lambdas.JobRequestHandler;
import org.jobrunr.server.runner.ThreadLocalJobContext;

/**
 * XSYSのJOB実行をモジュール機能作成してJobランナー機能から呼び出すためのJobRequestHandlerの実装サンプルです。
 * 
 *
 */
public class XsysJobRequestHandler extends BcLoggableObject implements JobRequestHandler<JbrnJobRequest> {

	@Override
	public void run(JbrnJobRequest jobRequest) throws Exception {
		getLogger().debug("JbrnRequestHandler#run:requestId=" + jobRequest.getId());
		
		// ThreadLocalJobContext holds the context of the job being executed on the current JobRunr
		// worker thread, so this must be called from inside run.
		JobContext jobContext = ThreadLocalJobContext.getJobContext();
		String jobId = jobContext.getJobId().toString();
		getLogger().debug("jobId=" + jobId);
		
		try {
			run2(jobRequest);
		} catch (Exception e) {
			getLogger().error(e);
			// Rethrowing lets JobRunr record the job as failed. The progress loop below is
			// skipped.
			throw e;
		}
		
		// The loop sets progress 1, 2, … 1000, so a successful run always ends with the bar at
		// 1000 of 1000.
		JobDashboardProgressBar progressBar = jobContext.progressBar(1000);
		for (int i = 0; i < 1000; i++) {
			progressBar.incrementSucceeded();;
			progressBar.setProgress(i + 1);
		}
	}
	
	protected void run2(JbrnJobRequest jobRequest) throws Exception {
		DtsSessionFactory sessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main");
		// try-with-resources closes the session when run3 returns or throws. run3 and the
		// callable's construction get the session only while it is open.
		try (DtsSession session = sessionFactory.createSession(sessionFactory)) {
			run3(jobRequest, session);
		}
	}
	
	protected void run3(JbrnJobRequest jobRequest, DtsSession session) throws Exception {
		// The job id comes from the request's xsysJobId field. The id lookup and all task lookups
		// share this one session.
		XsysJob xsysJob = XsysJobDAO.getInstance().getById(session, jobRequest.xsysJobId, true);
		
		XsysTaskCallable taskCallable = createTaskCallable(session, xsysJob, getLogger());
		
		ScfScheduler.getInstance().executeTask(taskCallable);
	}
	
	/**
	 * {@link XsysTaskCallable}を作成します。
	 * 
	 * @param session セッション。
	 * @param xsysJob xsysジョブ。
	 * @param logger ロガー。
	 * @return {@link XsysTaskCallable}
	 * @throws Exception 例外。
	 */
	public static XsysTaskCallable createTaskCallable(DtsSession session, XsysJob xsysJob, BcLogger logger) throws Exception {
		// The job's taskId field is read as one CSV row of task ids, and their order is kept in
		// taskList.
		List<String> taskIdList = BcCsvUtil.parseCsvRow(xsysJob.taskId, true);
		
		logger.debug("addJob:taskIdList=" + taskIdList);
		
		XsysTaskCallable taskCallable = new XsysTaskCallable();
		taskCallable.setLogger(logger);
		taskCallable.taskList = new ArrayList<>();
		
		for (String taskIdStr : taskIdList) {
			// Each id is parsed to a long and looked up in the same session. A missing task aborts
			// with BcObjectNotFoundException naming the id, so a callable is returned only when
			// every listed task was found.
			XsysTask xsysTask = XsysTaskDAO.getInstance().getById(session, BcNumberUtil.parseLong(taskIdStr), true);
			if (xsysTask == null) {
				throw new BcObjectNotFoundException("taskId=" + taskIdStr);
			}
			taskCallable.taskList.add(xsysTask);
		}
		
		return taskCallable;
	}
}
