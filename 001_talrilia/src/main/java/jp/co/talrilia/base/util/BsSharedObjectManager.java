/*
 * Process-wide singleton registry that maps names to shared objects, backed by a
 * ConcurrentHashMap.
 */
package jp.co.talrilia.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * アプリケーション全体で共有するオブジェクトを名前で保持します. スレッドセーフです.
 */
public class BsSharedObjectManager {

	/**
	 * The holder class is initialized on the first getInstance call, and class initialization
	 * creates the instance exactly once.
	 */
	private static final class SingletonHolder {
		private static final BsSharedObjectManager instance = new BsSharedObjectManager();
	}

	public static BsSharedObjectManager getInstance() {
		return SingletonHolder.instance;
	}

	private final Map<String, Object> objectMap = new ConcurrentHashMap<>();

	private BsSharedObjectManager() {
	}

	/**
	 * 名前のオブジェクトを返します. 無いときは null です.
	 */
	public Object get(String name) {
		// ConcurrentHashMap throws NullPointerException for a null name.
		return objectMap.get(name);
	}

	/**
	 * オブジェクトを名前で保持します. 同じ名前は置き換えます.
	 */
	public void put(String name, Object object) {
		// A null name or a null object throws NullPointerException here.
		objectMap.put(name, object);
	}
}
