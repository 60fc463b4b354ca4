package jp.co.talrilia.base.thread;

/**
 * スレッド間の待ち合わせ.
 * <p>
 * lock したスレッドとは別のスレッドが unLock するまで、sync を呼んだスレッドを止める。
 * lock されていなければ sync はすぐに戻る。
 */
public class BcMonitor {

	private boolean locked;

	public synchronized void lock() {
		locked = true;
	}

	/**
	 * ロックを外し、sync で待っているスレッドを起こす.
	 */
	public synchronized void unLock() {
		locked = false;
		notifyAll();
	}

	public synchronized boolean isLock() {
		return locked;
	}

	/**
	 * ロックが外れるまで待つ.
	 */
	public synchronized void sync() throws InterruptedException {
		while (locked) {
			wait();
		}
	}
}
