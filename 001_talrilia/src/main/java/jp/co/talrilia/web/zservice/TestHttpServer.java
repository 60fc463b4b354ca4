/*
 * Starts and stops an HTTP server task. start reuses or creates the task, submits it to a fresh
 * thread pool and registers the running unit with the task manager. stop shuts the Jetty server
 * down if the task has built it; otherwise it cancels the task's future with interruption.
 */
package jp.co.talrilia.web.zservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.module.xdts.server.HttpServerProcess;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

public class TestHttpServer extends BcLoggableObject implements
    HttpServerProcess
{

    /**
     * Volatile so that stop, which may run on another thread, sees the task assigned by start.
     */
    volatile XdtsHttpServerTask task;

    @Override
    public void start(
        WbsSiteContext aSiteContext)
        throws Exception
    {
        if (task == null) {
            task = new XdtsHttpServerTask();
        }
        task.siteContext = aSiteContext;
        ExecutorService executorService = Executors.newCachedThreadPool();// TODO シングルトンにする
        task.future = executorService.submit(task);
        // shutdown only refuses new submissions, so the already submitted task keeps running.
        executorService.shutdown();
        TskCallableUnit callableUnit = new TskCallableUnit(task, task.future);
        TskTaskManager.getInstance().addCallableUnit(callableUnit);
    }

    @Override
    public void stop()
        throws Exception
    {
        XdtsHttpServerTask currentTask = task;
        if (currentTask == null) {
            return;
        }
        if (currentTask.server != null) {
            currentTask.server.stop();
        } else if (currentTask.future != null) {
            currentTask.future.cancel(true);
        }
    }

}
