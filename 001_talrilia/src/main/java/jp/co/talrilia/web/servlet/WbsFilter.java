/*
 * Replaces the servlet container's session handling with sessions kept in the web container's
 * sessionMap. Each HTTP request is wrapped in SessionRequest, which looks up the session named by
 * the sessionId cookie and drops it if expired. When asked to, it creates a new session with a
 * random ID and the default site's timeout. init fetches the shared container and starts the
 * expiry timer, and destroy stops it.
 */
package jp.co.talrilia.web.servlet;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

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

import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * 全ての要求に掛けるフィルター. HTTP セッションを作って探す（Cookie "sessionId" のセッションを要求に付ける）.
 * <p>
 * セッションは Web コンテナが持つ。セッションの寿命は既定のサイトの sessionTimeout（秒）、期限切れの監視は
 * コンテナの startService（init で呼ぶ）。
 */
public class WbsFilter implements Filter {

	private final SecureRandom random = new SecureRandom();

	private ServletContext servletContext;

	/** セッションを持つ Web コンテナ（init のときの共有のもの） */
	private WbsContainer webContainer;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		servletContext = filterConfig.getServletContext();
		// WbsResourceHolder's webContainer must be set before the filter is initialised, or
		// startService fails on null.
		webContainer = WbsResourceHolder.getInstance().webContainer;
		webContainer.startService();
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
		webContainer.stopService();
	}

	private WbsSiteContext getSiteContext() {
		return webContainer.getSiteContextDefault();
	}

	/** 新しいセッションを作って登録する */
	private WbsHttpSession createSession() {
		String id;
		do {
			// 18 random bytes encode to exactly 24 URL-safe Base64 characters without padding,
			// since 18 is a multiple of 3.
			byte[] bytes = new byte[18];
			random.nextBytes(bytes);
			id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		} while (webContainer.sessionMap.containsKey(id));
		WbsHttpSession httpSession = new WbsHttpSession(id, servletContext, getSiteContext().sessionTimeout);
		webContainer.sessionMap.put(id, httpSession);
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
			// A session already cached for this request is reused while it is unexpired, which
			// skips the cookie lookup.
			if (httpSession != null && !httpSession.isExpired(now)) {
				return httpSession;
			}
			httpSession = null;
			String sessionId = WbfwUtil.getCookieValue((HttpServletRequest) getRequest(), WbfwConstants.CookieName.sessionId.name());
			if (sessionId != null) {
				WbsHttpSession found = webContainer.sessionMap.get(sessionId);
				// An expired session found by cookie is removed from the map and invalidated if it
				// was not already, so it is never returned.
				if (found != null && found.isExpired(now)) {
					webContainer.sessionMap.remove(sessionId);
					if (found.getInvalidatedTime() == null) {
						found.invalidate();
					}
					found = null;
				}
				if (found != null) {
					// access is called only on a session found by cookie, not on a newly created
					// one.
					found.access();
					httpSession = found;
				}
			}
			// With create false and no valid session, null is returned, as the servlet API
			// expects.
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
			WbsHttpSession found = sessionId == null ? null : webContainer.sessionMap.get(sessionId);
			return found != null && !found.isExpired(System.currentTimeMillis());
		}

		@Override
		public boolean isRequestedSessionIdFromCookie() {
			// The cookie is the only session source. Any cookie value counts as coming from a
			// cookie, and URL session IDs are never reported.
			return getRequestedSessionId() != null;
		}

		@Override
		public boolean isRequestedSessionIdFromURL() {
			return false;
		}
	}
}
