/*
 * Starts and stops the web server task for a calling thread. start copies the parameters into the
 * task and submits it to a fresh executor. It then waits on monitor until the inner subclass's
 * started or failure callback releases it. On success the task and its Future are handed to
 * TskTaskManager; otherwise the error goes into the result. stop asks the Jetty server to stop,
 * which lets the task's join return.
 */
package jp.co.talrilia.module.xsys.web;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.webserver.WebServerController;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;
import jp.co.talrilia.web.server.WbsSiteContext;

import org.eclipse.jetty.util.component.LifeCycle;

public class XsysWebServerController extends BcLoggableObject implements WebServerController {

	/**
	 * Created on the first start and reused by later starts.
	 */
	InnerHttpServerTask task;

	BcMonitor monitor = new BcMonitor();

	@Override
	public BcResult start(WbsSiteContext siteContext, String hostName, int port, int sessionTimeout) throws Exception {

		// 初期化
		if (task == null) {
			task = new InnerHttpServerTask();
		}
		task.setLogger(getLogger());

		// パラメータ設定
		task.siteContext = siteContext;
		task.hostName = hostName;
		task.port = port;
		task.sessionTimeout = sessionTimeout;
		task.url = "http://" + hostName + ":" + port;

		// 実行
		monitor.lock();
		ExecutorService executorService = Executors.newCachedThreadPool();
		task.future = executorService.submit(task);
		// The submitted task keeps running; the executor only stops accepting new work.
		executorService.shutdown();

		// 待機
		BcResult result = new BcResult();
		monitor.sync();

		// タスクマネージャで監視
		if (task.getThrowable() == null) {
			TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
			TskTaskManager.getInstance().addCallableUnit(callableUnit);
		} else {
			result.addError(task.getThrowable());
		}

		// The url is returned in both the success and the error case.
		result.setUserObject(task.url);
		return result;
	}

	@Override
	public BcResult stop() throws Exception {
		BcResult result = new BcResult();
		try {
			// Stopping the server makes join return, so the task's taskProcess ends.
			task.server.stop();
		} catch (Exception ex) {
			getLogger().error(ex);
			result.addError(ex);
		}
		return result;
	}

	/**
	 * Releases the monitor after the parent callback. In the started case that includes the
	 * startup GET, so start waits for it too.
	 */
	class InnerHttpServerTask extends XsysHttpServerTask {
		@Override
		public void lifeCycleStarted(LifeCycle event) {
			super.lifeCycleStarted(event);
			monitor.unLock();
		}

		@Override
		public void lifeCycleFailure(LifeCycle event, Throwable cause) {
			getLogger().warning("####### lifeCycleFailure:throwable=" + cause);
			super.lifeCycleFailure(event, cause);
			monitor.unLock();
		}
	}
}
