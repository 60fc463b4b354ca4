/*
 * Holds the server-wide lookup tables in concurrent maps: sites by server name and by ID, and
 * sessions by ID. It also owns a daemon timer that purges expired sessions. startService schedules
 * removeExpiredSessions once, and only when the default site's interval is positive. stopService
 * cancels the timer, then invalidates and clears every session.
 */
package jp.co.talrilia.web.server;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.servlet.WbsMainServlet;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * Web コンテナ.
 * <p>
 * 既定のサイト、サーバ名（"host:port"）とサイトIDからサイトへの対応、要求を処理するメインサーブレット、
 * および HTTP セッション（WbsFilter が作る）を持つ。startService でセッションの期限切れの監視を始める。
 */
public class WbsContainer {

	/** 既定のサイト（サーバ名で見つからないときに使う） */
	public WbsSiteContext siteContextDefault;

	/** サーバ名（"host:port"） → サイト */
	public Map<String, WbsSiteContext> serverNameMap = new ConcurrentHashMap<String, WbsSiteContext>();

	/** サイトID → サイト */
	public Map<Integer, WbsSiteContext> siteIdMap = new ConcurrentHashMap<Integer, WbsSiteContext>();

	/** 要求を処理するメインサーブレット */
	public WbsMainServlet mainServlet;

	/** セッションID → セッション */
	public Map<String, WbsHttpSession> sessionMap = new ConcurrentHashMap<String, WbsHttpSession>();

	/** 期限切れのセッションを除くタイマー */
	private Timer timer;

	/**
	 * @return 既定のサイト
	 */
	public WbsSiteContext getSiteContextDefault() {
		return siteContextDefault;
	}

	/**
	 * サービスを始める: 既定のサイトの sessionValidationInterval（秒）ごとに、期限切れ・破棄済みのセッションを除く.
	 * 始めてあれば何もしない（WbsFilter も init で呼ぶ）.
	 */
	public synchronized void startService() {
		int interval = siteContextDefault.sessionValidationInterval;
		// siteContextDefault must be set before this call. With a zero or negative interval, the
		// timer never purges sessions.
		if (timer == null && interval > 0) {
			timer = new Timer("WbsSessionValidator", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					removeExpiredSessions();
				}
			}, interval * 1000L, interval * 1000L);
		}
	}

	/**
	 * サービスを止める: 監視を止め、全てのセッションを破棄する.
	 */
	public synchronized void stopService() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		for (WbsHttpSession httpSession : sessionMap.values()) {
			httpSession.invalidate();
		}
		sessionMap.clear();
	}

	/** 期限切れ・破棄済みのセッションを除く */
	void removeExpiredSessions() {
		long now = System.currentTimeMillis();
		for (WbsHttpSession httpSession : sessionMap.values()) {
			if (httpSession.isExpired(now)) {
				sessionMap.remove(httpSession.getId());
				// A session already invalidated elsewhere is only removed from the map, not
				// invalidated a second time.
				if (httpSession.getInvalidatedTime() == null) {
					httpSession.invalidate();
				}
				BcLogUtil.debug("HTTP session removed: " + httpSessionInfo(httpSession));
			}
		}
	}

	private static String httpSessionInfo(WbsHttpSession httpSession) {
		try {
			return WbfwUtil.httpSessionInfo(httpSession);
		} catch (Exception ex) {
			return httpSession.getId();
		}
	}
}
