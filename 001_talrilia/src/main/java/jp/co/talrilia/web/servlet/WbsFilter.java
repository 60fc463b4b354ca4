package jp.co.talrilia.web.servlet;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * 全ての要求に掛けるフィルター. HTTP セッションを自分で管理する（Cookie "sessionId" のセッションを要求に付ける）.
 * <p>
 * セッションの寿命と、期限切れを調べる間隔は既定のサイトの sessionTimeout / sessionValidationInterval（秒）。
 */
public class WbsFilter implements Filter {

	/** セッションID → セッション */
	private final Map<String, WbsHttpSession> sessionMap = new ConcurrentHashMap<String, WbsHttpSession>();

	private final SecureRandom random = new SecureRandom();

	private ServletContext servletContext;

	/** 期限切れのセッションを除くタイマー */
	private Timer timer;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		servletContext = filterConfig.getServletContext();
		int interval = getSiteContext().sessionValidationInterval;
		if (interval > 0) {
			timer = new Timer("WbsSessionValidator", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					removeExpiredSessions();
				}
			}, interval * 1000L, interval * 1000L);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			request = new SessionRequest((HttpServletRequest) request);
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		for (WbsHttpSession httpSession : sessionMap.values()) {
			httpSession.invalidate();
		}
		sessionMap.clear();
	}

	private WbsSiteContext getSiteContext() {
		return WbsResourceHolder.getInstance().webContainer.getSiteContextDefault();
	}

	/** 期限切れ・破棄済みのセッションを除く */
	void removeExpiredSessions() {
		long now = System.currentTimeMillis();
		for (WbsHttpSession httpSession : sessionMap.values()) {
			if (httpSession.isExpired(now)) {
				sessionMap.remove(httpSession.getId());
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

	/** 新しいセッションを作って登録する */
	private WbsHttpSession createSession() {
		String id;
		do {
			byte[] bytes = new byte[18];
			random.nextBytes(bytes);
			id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		} while (sessionMap.containsKey(id));
		WbsHttpSession httpSession = new WbsHttpSession(id, servletContext, getSiteContext().sessionTimeout);
		sessionMap.put(id, httpSession);
		return httpSession;
	}

	/**
	 * セッションをこのフィルターの管理のものにする要求.
	 */
	private class SessionRequest extends HttpServletRequestWrapper {

		/** この要求で見つけたか作ったセッション */
		private WbsHttpSession httpSession;

		SessionRequest(HttpServletRequest request) {
			super(request);
		}

		@Override
		public HttpSession getSession() {
			return getSession(true);
		}

		@Override
		public synchronized HttpSession getSession(boolean create) {
			long now = System.currentTimeMillis();
			if (httpSession != null && !httpSession.isExpired(now)) {
				return httpSession;
			}
			httpSession = null;
			String sessionId = WbfwUtil.getCookieValue((HttpServletRequest) getRequest(), WbfwConstants.CookieName.sessionId.name());
			if (sessionId != null) {
				WbsHttpSession found = sessionMap.get(sessionId);
				if (found != null && found.isExpired(now)) {
					sessionMap.remove(sessionId);
					if (found.getInvalidatedTime() == null) {
						found.invalidate();
					}
					found = null;
				}
				if (found != null) {
					found.access();
					httpSession = found;
				}
			}
			if (httpSession == null && create) {
				httpSession = createSession();
			}
			return httpSession;
		}

		@Override
		public String getRequestedSessionId() {
			return WbfwUtil.getCookieValue((HttpServletRequest) getRequest(), WbfwConstants.CookieName.sessionId.name());
		}

		@Override
		public boolean isRequestedSessionIdValid() {
			String sessionId = getRequestedSessionId();
			WbsHttpSession found = sessionId == null ? null : sessionMap.get(sessionId);
			return found != null && !found.isExpired(System.currentTimeMillis());
		}

		@Override
		public boolean isRequestedSessionIdFromCookie() {
			return getRequestedSessionId() != null;
		}

		@Override
		public boolean isRequestedSessionIdFromURL() {
			return false;
		}
	}
}
