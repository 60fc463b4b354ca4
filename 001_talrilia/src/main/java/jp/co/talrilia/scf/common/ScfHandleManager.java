/*
 * Keeps server handles in an insertion-ordered map keyed by id, and every public method
 * synchronizes on the manager. Adding a handle first sweeps out expired ScfHandleImpl entries and
 * closes them. Lookups refresh the access time so handles in use stay alive, and removeHandle only
 * drops the entry without closing it.
 */
package jp.co.talrilia.scf.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * サーバーのハンドルを id で保持する。追加のたびに期限切れのハンドルを閉じて捨てる。
 */
public class ScfHandleManager extends BcLoggableObject {

	private final Map<String, ScfHandle> handleMap = new LinkedHashMap<String, ScfHandle>();

	public synchronized void addHandle(ScfHandle handle) {
		// Sweeping happens only here, so expired handles stay in the map until the next addHandle.
		removeExpired();
		handleMap.put(handle.getHandleId(), handle);
	}

	/**
	 * @return ハンドル。無ければ null
	 */
	public synchronized ScfHandle getHandle(String handleId) {
		ScfHandle handle = handleMap.get(handleId);
		// Only ScfHandleImpl tracks access time; other ScfHandle types are stored and returned but
		// never expire.
		if (handle instanceof ScfHandleImpl) {
			((ScfHandleImpl) handle).touch();
		}
		return handle;
	}

	/**
	 * @param required true なら無いときに例外
	 */
	public synchronized ScfHandle getHandle(String handleId, boolean required) throws Exception {
		ScfHandle handle = getHandle(handleId);
		if (handle == null && required) {
			throw new Exception("handle '" + handleId + "' is not found.");
		}
		return handle;
	}

	public synchronized ScfHandle removeHandle(String handleId) {
		return handleMap.remove(handleId);
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		for (Iterator<ScfHandle> it = handleMap.values().iterator(); it.hasNext();) {
			ScfHandle handle = it.next();
			if (handle instanceof ScfHandleImpl && ((ScfHandleImpl) handle).isExpired(now)) {
				// The entry is removed before close, so a close failure is only logged and the
				// handle is gone either way.
				it.remove();
				try {
					((ScfHandleImpl) handle).close();
				} catch (Exception ex) {
					getLogger().error(ex);
				}
			}
		}
	}
}
