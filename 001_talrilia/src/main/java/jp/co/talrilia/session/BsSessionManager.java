/*
 * Keeps sessions in a concurrent map keyed by random UUIDs and treats each lookup as an access.
 * Expiry happens only after sessionValidator.startValidationTask is called: its timer then calls
 * removeExpiredSessions, which removes and closes each session idle longer than
 * maxInactiveInterval seconds. A value of zero or less turns expiry off.
 */
package jp.co.talrilia.session;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.log.BcLogUtil;

/**
 * セッションをメモリ上で管理し、一定時間アクセスのないセッションを破棄します.
 *
 * @param <T> セッションの型
 */
public class BsSessionManager<T extends BsSessionImpl> {

	/** 最大非アクセス時間(秒). 0 以下は期限なし. */
	public int maxInactiveInterval = -1;

	/** 期限切れセッションの破棄タスク. */
	public final SessionValidator sessionValidator = new SessionValidator();

	/** ID → セッション. */
	private final Map<String, T> sessionMap = new ConcurrentHashMap<String, T>();

	/**
	 * セッションに新しいIDを付けて追加します.
	 *
	 * @param session セッション
	 */
	public void addcSession(T session) {
		// Any id the session already had is replaced by a new random UUID.
		session.setId(UUID.randomUUID().toString());
		// The access time is set before the session is put in the map, so the validator never sees
		// it with the default time of 0 and treats it as long idle.
		session.lastAccessedTime = System.currentTimeMillis();
		sessionMap.put(session.getId(), session);
	}

	/**
	 * セッションを取得し、最終アクセス時刻を更新します.
	 *
	 * @param id セッションID
	 * @return セッション、ない(期限切れを含む)場合は null
	 */
	public T getSession(String id) {
		// ConcurrentHashMap.get throws on a null key, so a missing id returns null here instead.
		if (id == null) {
			return null;
		}
		T session = sessionMap.get(id);
		if (session != null) {
			session.lastAccessedTime = System.currentTimeMillis();
		}
		return session;
	}

	/**
	 * 最大非アクセス時間を過ぎたセッションを除き、close します.
	 */
	void removeExpiredSessions() {
		if (maxInactiveInterval <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		for (T session : sessionMap.values()) {
			// The 1000L makes the product a long, so large intervals cannot overflow int; an
			// interval of 1800 seconds expires sessions idle for more than 1,800,000 ms.
			if (now - session.lastAccessedTime > maxInactiveInterval * 1000L) {
				// A ConcurrentHashMap allows removal while its values are being iterated, so the
				// loop carries on over the remaining sessions.
				sessionMap.remove(session.getId());
				try {
					session.close();
				} catch (Exception ex) {
					// A failing close is logged, and the remaining expired sessions are still
					// removed.
					BcLogUtil.error(ex);
				}
			}
		}
	}

	/**
	 * 期限切れセッションを定期的に破棄するタスク.
	 */
	public class SessionValidator {

		/** タスクのスレッド名. */
		private String name = "SessionValidator";

		/** タイマー. */
		private Timer timer;

		/**
		 * タスクのスレッド名を設定します.
		 *
		 * @param name 名前
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 破棄タスクを開始します(デーモンスレッド). 開始済みの場合は前のタスクを止めて開始し直します.
		 *
		 * @param delay 最初の実行までの時間(ミリ秒)
		 * @param period 実行間隔(ミリ秒)
		 */
		public synchronized void startValidationTask(long delay, long period) {
			// The earlier timer is cancelled first, so only one cleanup thread runs after a
			// restart.
			if (timer != null) {
				timer.cancel();
			}
			// A daemon timer thread does not keep the JVM running, and it takes the name set by
			// setName.
			timer = new Timer(name, true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					removeExpiredSessions();
				}
			}, delay, period);
		}
	}
}
