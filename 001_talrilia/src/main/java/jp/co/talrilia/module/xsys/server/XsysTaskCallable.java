/*
 * Runs a job's tasks in list order, each through a bridge built by reflection from its task type;
 * the first exception ends the loop and propagates, so later tasks are skipped.
 */
package jp.co.talrilia.module.xsys.server;

import java.util.List;
import java.util.concurrent.Callable;

import jp.co.talrilia.base.util.BsNotSupportedException;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.model.XsysTask;
import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * ジョブのタスクを taskList の順に1つずつ実行する (ScfScheduler から呼ばれる)。
 * タスクの種類の XsysAbstractTaskBridge を作って実行し、例外が出たらそこで止めてその例外を投げる。
 */
public class XsysTaskCallable extends BcLoggableObject implements Callable<Void> {

	/** 実行するタスク (実行順) */
	public List<XsysTask> taskList;

	@Override
	public Void call() throws Exception {
		for (XsysTask task : taskList) {
			XsysConstants.TaskType taskType = XsysConstants.TaskType.getById(task.taskTypeId);
			// An unknown task type id gives null and fails the job before this task starts.
			if (taskType == null) {
				throw new BsNotSupportedException("taskType=" + task.taskTypeId);
			}
			getLogger().info("task start: id=" + task.id + " name=" + task.name + " type=" + taskType);
			// The bridge class needs a no-argument constructor, and the logger and task must be
			// set before taskProcess, whose result is discarded.
			XsysAbstractTaskBridge bridge = (XsysAbstractTaskBridge) Class.forName(taskType.bridgeClassName).getDeclaredConstructor().newInstance();
			bridge.setLogger(getLogger());
			bridge.setTask(task);
			bridge.taskProcess();
			getLogger().info("task end: id=" + task.id);
		}
		return null;
	}
}
