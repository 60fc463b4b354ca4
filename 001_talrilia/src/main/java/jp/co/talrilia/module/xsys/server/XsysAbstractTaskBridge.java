package jp.co.talrilia.module.xsys.server;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.module.xsys.model.XsysTask;

/**
 * システムジョブのタスクを、その種類 (XsysConstants.TaskType) を受け持つモジュールの処理へ渡す橋渡しの基底クラス。
 * XsysTaskCallable がタスクを設定して taskProcess() を呼ぶ。
 */
public abstract class XsysAbstractTaskBridge extends BcLoggableObject {

	/** 実行するタスク */
	private XsysTask task;

	/** @return 実行するタスク */
	public XsysTask getTask() {
		return task;
	}

	void setTask(XsysTask task) {
		this.task = task;
	}

	/**
	 * タスクを実行する。
	 *
	 * @return 結果
	 * @throws Exception 例外
	 */
	protected abstract Object taskProcess() throws Exception;
}
