/*
 * Registers ScfServerLogger instances under random UUID ids in a concurrent map. createLogger
 * binds a logger to a client's byte queue. getLogger falls back to a fresh logger without a queue
 * for a null or unknown id. removeLogger unregisters the logger and detaches its queue, so code
 * still holding a reference stops sending.
 */
package jp.co.talrilia.scf.server;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ScfServerLogger を id で管理する。クライアントは作ったロガーの id を要求の "lhId" で渡し、RMO はその id でロガーを得る。
 */
public class ScfServerLoggerManager {

	private static final class SingletonHolder {
		private static final ScfServerLoggerManager instance = new ScfServerLoggerManager();
	}

	private final Map<String, ScfServerLogger> loggerMap = new ConcurrentHashMap<String, ScfServerLogger>();

	private ScfServerLoggerManager() {
	}

	public static ScfServerLoggerManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 行を dataQueue へ送るロガーを作る。
	 * @return ロガーの id
	 */
	public String createLogger(Queue<byte[]> dataQueue) {
		String id = UUID.randomUUID().toString();
		// The logger is named "server-" plus the id.
		loggerMap.put(id, new ScfServerLogger("server-" + id, dataQueue));
		return id;
	}

	/**
	 * @return id のロガー。無ければ既定のロガーにだけ出すロガー
	 */
	public ScfServerLogger getLogger(String id) {
		ScfServerLogger logger = id == null ? null : loggerMap.get(id);
		// The fallback is created anew on each call and never registered, so removeLogger has no
		// effect on it.
		return logger != null ? logger : new ScfServerLogger("server", null);
	}

	/**
	 * ロガーを外す。以後そのロガーの行は既定のロガーにだけ出る。
	 */
	public void removeLogger(String id) {
		ScfServerLogger logger = id == null ? null : loggerMap.remove(id);
		if (logger != null) {
			logger.close();
		}
	}
}
