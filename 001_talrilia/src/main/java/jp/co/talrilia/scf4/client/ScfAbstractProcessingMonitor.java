/*
 * A subclass sets the request with setRequest, then calls doConnect, which returns at once while a
 * worker thread waits for the server. While that call runs, the server's log lines collect in
 * dataQueue for the subclass to drain. After the call, the worker thread runs either successed,
 * when rmiRes holds the reply, or exceptionOccurred. Both of these remove the logger registered
 * for this run, so overrides should call super.
 */
package jp.co.talrilia.scf4.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;

/**
 * 要求をサーバーへ送り、処理中にサーバーが書くログの行を受け取る処理モニターの基底。<br>
 * doConnect はサーバーのロガーを作ってその id を要求の "lhId" に入れ、別スレッドで要求を送る。
 * ログの行は dataQueue に RmiConstants.charset のバイト列で届く。終わると successed、例外なら exceptionOccurred を呼ぶ。
 */
public abstract class ScfAbstractProcessingMonitor extends BcLoggableObject {

	/** 要求 */
	protected RmiRequest rmiReq;

	/** 応答(成功したとき) */
	protected RmiRespons rmiRes;

	/** サーバーのログの行 */
	protected final Queue<byte[]> dataQueue = new ConcurrentLinkedQueue<byte[]>();

	/** 送り始めた時刻 */
	protected long startTime;

	/** サーバーのロガーの id */
	private String loggerHandleId;

	public void setRequest(RmiRequest rmiReq) {
		this.rmiReq = rmiReq;
	}

	public RmiRespons getResponse() {
		return rmiRes;
	}

	/**
	 * 要求の送信を始める(終わりを待たない)。
	 */
	protected void doConnect() throws Exception {
		startTime = System.currentTimeMillis();
		// Clearing the previous response and queued lines lets one monitor run several times
		// without showing results from an earlier run.
		rmiRes = null;
		dataQueue.clear();
		// The logger must exist before the request leaves, because its id travels inside the
		// request as "lhId".
		loggerHandleId = ScfServerLoggerManager.getInstance().createLogger(dataQueue);
		rmiReq.putData("lhId", loggerHandleId);
		Thread thread = new Thread(() -> {
			try {
				rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
			} catch (Throwable ex) {
				exceptionOccurred(ex);
				return;
			}
			successed();
		}, getClass().getSimpleName());
		// As a daemon, a call that is still waiting does not keep the JVM alive on exit.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 要求が成功したときに呼ばれる。サーバーのロガーを切り離す。
	 */
	protected void successed() {
		ScfServerLoggerManager.getInstance().removeLogger(loggerHandleId);
	}

	/**
	 * 要求が例外になったときに呼ばれる。例外をログに出し、サーバーのロガーを切り離す。
	 */
	protected void exceptionOccurred(Throwable throwable) {
		getLogger().error(throwable);
		ScfServerLoggerManager.getInstance().removeLogger(loggerHandleId);
	}
}
