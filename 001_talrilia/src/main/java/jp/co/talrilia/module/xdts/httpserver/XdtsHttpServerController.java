/*
 * Starts an embedded HTTP server on a separate thread and makes the caller wait until the server
 * reports it has started or its task fails. start copies the connection settings into one reused
 * task, locks the monitor, submits the task and waits on the monitor. The inner subclass releases
 * the monitor from either lifeCycleStarted or handleException. On success the task and its future
 * go to the task manager; on failure the task's throwable is returned as an error. stop relies on
 * start having created the task and its server.
 */
package jp.co.talrilia.module.xdts.httpserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.module.webserver.WebServerController;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

import org.eclipse.jetty.util.component.LifeCycle;

public class XdtsHttpServerController extends BcLoggableObject implements WebServerController {

	InnerHttpServerTask task;

	BcMonitor monitor = new BcMonitor();

	@Override
	public BcResult start( //
			WbsSiteContext siteContext,
			String hostName,
			int port,
			int sessionTimeout // seconds
	) throws Exception {
		// The task is created once, so a later start overwrites the settings and future of the
		// same instance.
		if (this.task == null) {
			this.task = new InnerHttpServerTask();
		}
		this.task.siteContext = siteContext;
		this.task.hostName = hostName;
		this.task.port = port;
		this.task.sessionTimeout = sessionTimeout;
		this.task.setLogger(this.getLogger());

		// Locked before the task is submitted. The unLock in InnerHttpServerTask.lifeCycleStarted,
		// or in its handleException when the task fails first, releases the sync below.
		this.monitor.lock();
		final ExecutorService executorService = Executors.newCachedThreadPool();
		this.task.future = executorService.submit(this.task);
		// shutdown only refuses new work; the submitted task keeps running until server.join
		// returns.
		executorService.shutdown();

		BcResult result = new BcResult();
		this.monitor.sync();
		this.getLogger().info("sync:#1");
		this.getLogger().info("task.getThrowable()=" + this.task.getThrowable());
		// A null throwable is taken to mean the monitor was released by lifeCycleStarted, so the
		// server is running.
		if (this.task.getThrowable() == null) {
			TskCallableUnit callableUnit = new TskCallableUnit(this.task, this.task.future);
			TskTaskManager.getInstance().addCallableUnit(callableUnit);
		} else {
			result.addError(this.task.getThrowable());
		}
		return result;
	}

	@Override
	public BcResult stop() throws Exception {
		// Stopping the server lets server.join in the task return, which ends the task's thread.
		this.task.server.stop();
		BcResult result = new BcResult();
		return result;
	}

	class InnerHttpServerTask extends XdtsHttpServerTask {

		@Override
		public void lifeCycleStarted(LifeCycle event) {
			// The parent's self-request to the server's URL runs first, so start stays blocked
			// until that request finishes or times out.
			super.lifeCycleStarted(event);
			XdtsHttpServerController.this.monitor.unLock();

		}

		@Override
		protected void handleException(Throwable throwable) {
			super.handleException(throwable);
			XdtsHttpServerController.this.monitor.unLock();
		}
	}

}
