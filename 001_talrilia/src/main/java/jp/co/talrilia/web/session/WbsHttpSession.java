/*
 * Keeps an HttpSession in memory for a server that manages sessions itself: attributes sit in a
 * ConcurrentHashMap, and fields that change after construction are volatile so other threads see
 * new values. Expiry is left to the caller. The caller stamps each use with access() and asks
 * isExpired(now), and the attribute getters and setters never check it. invalidate() records the
 * time, closes AutoCloseable attributes and empties the map, after which isExpired returns true.
 */
package jp.co.talrilia.web.session;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import jp.co.talrilia.base.log.BcLogUtil;

/**
 * Web サーバ（WbsFilter）が自分で管理する HTTP セッション. 属性はメモリ上に持つ.
 */
public class WbsHttpSession implements HttpSession {

	private final String id;

	private final ServletContext servletContext;

	private final long creationTime = System.currentTimeMillis();

	private volatile long lastAccessedTime = creationTime;

	/** 最大非アクセス時間（秒）。0 以下は期限なし */
	private volatile int maxInactiveInterval;

	/** 破棄した時刻（ミリ秒）。破棄前は null */
	private volatile Long invalidatedTime;

	private final Map<String, Object> attributeMap = new ConcurrentHashMap<String, Object>();

	/**
	 * @param id セッションID
	 * @param servletContext サーブレットコンテキスト
	 * @param maxInactiveInterval 最大非アクセス時間（秒）
	 */
	public WbsHttpSession(String id, ServletContext servletContext, int maxInactiveInterval) {
		this.id = id;
		this.servletContext = servletContext;
		this.maxInactiveInterval = maxInactiveInterval;
	}

	/**
	 * @return 属性のマップ
	 */
	public Map<String, Object> getAttributeMap() {
		// Returns the live map, not a copy, so changes made through it act on the session
		// directly.
		return attributeMap;
	}

	/**
	 * @return 破棄した時刻（ミリ秒）。破棄前は null
	 */
	public Long getInvalidatedTime() {
		return invalidatedTime;
	}

	/**
	 * 最終アクセス時刻を今にする.
	 */
	public void access() {
		lastAccessedTime = System.currentTimeMillis();
	}

	/**
	 * 破棄済みか、最大非アクセス時間を過ぎたかを返す.
	 *
	 * @param now 今（ミリ秒）
	 * @return true=使えない
	 */
	public boolean isExpired(long now) {
		if (invalidatedTime != null) {
			return true;
		}
		// Seconds are widened to milliseconds as a long, so large intervals cannot overflow int.
		// With 1800 seconds the limit is 1,800,000 ms, and an idle gap of exactly that much is
		// still not expired.
		return maxInactiveInterval > 0 && now - lastAccessedTime > maxInactiveInterval * 1000L;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	@Override
	@Deprecated
	public HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		return attributeMap.get(name);
	}

	@Override
	@Deprecated
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributeMap.keySet());
	}

	@Override
	@Deprecated
	public String[] getValueNames() {
		return attributeMap.keySet().toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		if (value == null) {
			// ConcurrentHashMap rejects null values, so a null value removes the attribute, as the
			// servlet API requires.
			removeAttribute(name);
		} else {
			attributeMap.put(name, value);
		}
	}

	@Override
	@Deprecated
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributeMap.remove(name);
	}

	@Override
	@Deprecated
	public void removeValue(String name) {
		removeAttribute(name);
	}

	/**
	 * 破棄する. 属性のうち AutoCloseable のもの（トークンなど）は閉じる.
	 */
	@Override
	public void invalidate() {
		// The time is stamped before attributes are closed, so isExpired already reports true
		// while closing runs.
		invalidatedTime = System.currentTimeMillis();
		for (Object value : attributeMap.values()) {
			if (value instanceof AutoCloseable) {
				try {
					((AutoCloseable) value).close();
				} catch (Exception ex) {
					// A failing close is logged and the loop goes on, so one bad attribute does
					// not keep the others open.
					BcLogUtil.error(ex);
				}
			}
		}
		attributeMap.clear();
	}

	@Override
	public boolean isNew() {
		// Stays true until access() stamps a millisecond different from creation, so an access
		// within the same millisecond leaves the session new.
		return lastAccessedTime == creationTime;
	}
}
