/*
 * Base for Timer tasks: run calls run2 and logs any Exception so it never reaches the Timer
 * thread; Errors are not caught.
 */
package jp.co.talrilia.scf.scheduler;

import java.util.TimerTask;

import jp.co.talrilia.base.log.BcLogUtil;

/**
 * java.util.Timer で繰り返し実行するタスク。処理は run2 に書く。<br>
 * run2 の例外はログに出して握りつぶす(Timer のスレッドを止めないため)。
 */
public abstract class ScfTimerTask extends TimerTask {

	@Override
	public void run() {
		try {
			run2();
		} catch (Exception ex) {
			BcLogUtil.error(ex);
		}
	}

	/**
	 * タスクの処理。
	 */
	protected abstract void run2() throws Exception;
}
