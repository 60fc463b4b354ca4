/*
 * Keeps HTTP sessions in memory, in a synchronized map keyed by a random session ID. createSession
 * draws IDs until it finds an unused one, and getSession calls access() on any session it finds.
 * startSesionLifeCheck starts a Timer whose inner task periodically calls checkSessionLife, which
 * invalidates idle sessions and removes them from the map. desutuct only stops that timer; the
 * sessions stay in the map.
 */
package jp.co.talrilia.module.wbfw.session;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import javax.servlet.ServletContext;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcRandamUtil;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.module.wbfw.container.WbfwWcbArgument;
import jp.co.talrilia.scf.scheduler.ScfTimerTask;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * <b>HTTPセッションマネージャー</b><br>
 * HTTPセッションをメモリ上で管理します。
 * 
 */
public class WbfwSessionManagerMem extends BcLoggableObject implements WbxSessionManager
{
	/**
	 * <b>セッション有効期限チェックタスク</b><br>
	 * 
	 */
	protected class InnerLifeCheckTask extends ScfTimerTask
	{
		/** HTTPセッションマネージャー */
		WbfwSessionManagerMem httpSessionManager;

		/**
		 * コンストラクタ
		 *
		 * @param httpSessionManager HTTPセッションマネージャー
		 */
		public InnerLifeCheckTask(WbfwSessionManagerMem httpSessionManager)
		{
			// The task holds the manager it was built for, and each run calls back into it.
			this.httpSessionManager = httpSessionManager;
		}

		@Override
		protected void run2() throws Exception
		{
			// Runs on the Timer thread at each scheduled tick.
			httpSessionManager.checkSessionLife();
		}

	}

	/** HTTPセッションマップ */
	private Map<String, WbsHttpSession> httpSessionMap;

	/** ライフチェックタスク */
	private InnerLifeCheckTask lifeCheckTask;

	/** Timer */
	private Timer timer;

	/** セッションID生成用の乱数 */
	Random random = new SecureRandom();

	/** セッションID長 */
	int sessrionIdLent = 24;


	{
		// The map is wrapped as synchronized because request threads and the timer thread both
		// read and change it.
		httpSessionMap = Collections.synchronizedMap(new HashMap<String, WbsHttpSession>());
	}

	/**
	 * {@inheritDoc}
	 */
	public WbsHttpSession createSession(ServletContext servletContext, int maxInactiveInterval)
	{
		// IDが重ならないようループして生成
		String sessrionId;
		do
		{
			// Draws a sessrionIdLent-character (24) ID from the SecureRandom. The loop repeats
			// only when the drawn ID is already a key in the map.
			sessrionId = BcRandamUtil.createCode(random, 5, sessrionIdLent);
		}
		while(httpSessionMap.containsKey(sessrionId));
		WbsHttpSession httpSession = new WbsHttpSession(sessrionId, servletContext, maxInactiveInterval);
		// The session is registered under its own ID, so getSession and removeSession can find it
		// by that key.
		httpSessionMap.put(httpSession.getId(), httpSession);
		getLogger().debug("WbfwSessionManagerMem#createSession:httpSession.getId()="+httpSession.getId());
		return httpSession;
	}

	/**
	 * {@inheritDoc}
	 */
	public WbsHttpSession getSession(String sessionId)
	{
		// An unknown or already removed ID yields null, and no other action is taken.
		WbsHttpSession httpSession = httpSessionMap.get(sessionId);
		if(httpSession != null)
		{
			httpSession.access();
		}
		return httpSession;

	}

	/**
	 * セッションを保存します。
	 *
	 * @param wcbArg 引数
	 * @param httpSession HTTPセッション
	 * @throws Exception 例外
	 */
	public void storeSession(WbfwWcbArgument wcbArg, WbsHttpSession httpSession) throws Exception
	{
		BcLogUtil.debug("WbfwSessionManagerMem.storeHttpSession:sessrionId="+httpSession.getId());
		// put replaces any session already stored under the same ID.
		httpSessionMap.put(httpSession.getId(), httpSession);
	}

	/**
	 * セッションを削除します。
	 *
	 * @param sessionId セッションID
	 * @throws Exception 例外
	 */
	public void removeSession(String sessionId) throws Exception
	{
		httpSessionMap.remove(sessionId);
	}

	/**
	 * セッション監視を開始します。
	 *
	 * @throws Exception 例外
	 */
	public void startSesionLifeCheck() throws Exception
	{
		// ライフチェックタスク開始
		WbsSiteContext siteContext = WbsResourceHolder.getInstance().webContainer.getSiteContextDefault();
		this.lifeCheckTask = new InnerLifeCheckTask(this);
		this.timer = new Timer();
		// The interval is in seconds and is converted to milliseconds. For example, 60 gives a
		// first run after 60000 ms and then one every 60000 ms. A value of zero or less makes
		// Timer.schedule throw IllegalArgumentException.
		timer.schedule(lifeCheckTask, siteContext.sessionValidationInterval*1000, siteContext.sessionValidationInterval*1000);
		BcLogUtil.info("HTTP session lifeCheckTask started.");
	}

	/**
	 * リソースを開放します。
	 *
	 * @throws Exception 例外
	 */
	public void desutuct() throws Exception
	{
		// ライフチェックタイマー停止
		if(timer != null)
			timer.cancel();

		// After cancel the references are dropped, so a later startSesionLifeCheck creates a fresh
		// task and timer.
		lifeCheckTask = null;
		timer = null;
	}

	/**
	 * セッションのライフをチェックします。
	 *
	 * @throws Exception 例外
	 */
	public void checkSessionLife() throws Exception
	{
		// Iterates over an array snapshot, so removing sessions inside the loop does not disturb
		// iteration over the map.
		WbsHttpSession[] httpSessions = httpSessionMap.values().toArray(new WbsHttpSession[0]);
		for(int i=0; i<httpSessions.length; i++)
		{
			WbsHttpSession httpSession = httpSessions[i];
			// すでにセッション破棄なら除外
			if(httpSession.getInvalidatedTime() != null)
				continue;
			// 有効期間が0以下ならセッション監視しない
			if(httpSession.getMaxInactiveInterval() <= 0)
				continue;
			// Idle time in milliseconds is compared with the limit in seconds times 1000. For
			// example, a limit of 1800 s and an idle time of 1,900,000 ms gives 1,900,000 >
			// 1,800,000, so the session expires.
			long term =  System.currentTimeMillis() - httpSession.getLastAccessedTime();
			if(term > httpSession.getMaxInactiveInterval()*1000 )
			{
				// Sessionの有効期限切れ
				httpSession.invalidate();
				// Invalidated before removal, so any code still holding this session sees it as
				// ended and it is skipped by later checks.
				this.removeSession(httpSession.getId());
				// The ID is still readable after removal, so the log records which session timed
				// out.
				BcLogUtil.debug("HTTP Session Timeout: id="+httpSession.getId()+" 経過時間（ミリ秒） ="+term);
			}
		}
	}
}
