/*
 * Stores objects in an in-memory map keyed by string, shared through the single instance that
 * getInstance returns, which is created when SingletonHolder is first loaded. The public
 * constructor can still make separate pools.
 */
package jp.co.talrilia.rmi.util;

import java.util.HashMap;
import java.util.Map;

public class RmiObjectPoolManager {

	private static final class SingletonHolder {
		private static final RmiObjectPoolManager instance = new RmiObjectPoolManager();
	}

	private Map<Object, Object> objectMap = new HashMap<Object, Object>();

	public RmiObjectPoolManager() {
		clear();
	}

	public static RmiObjectPoolManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * マップをクリアするメソッド．
	 */
	public void clear() {
		this.objectMap.clear();
	}

	/**
	 * 保持するオブジェクトを追加する．
	 * @param key 識別子
	 * @param obj オブジェクト
	 */
	public void addObject(String key, Object obj) {
		// An existing key has its object replaced.
		objectMap.put(key, obj);
	}

	/**
	 * 識別子を元に，保持しているオブジェクトを取得する．
	 * @param key 識別子
	 * @return オブジェクト
	 */
	public Object getObject(String key) {
		// Returns null both for an unknown key and for a key stored with a null object.
		Object obj = objectMap.get(key);
		return obj;
	}

}
