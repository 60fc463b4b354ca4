/*
 * Keeps a process-wide registry of instances in a ConcurrentHashMap, keyed by class name plus ID
 * text, behind a lazily created singleton.
 */
package jp.co.talrilia.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 開いている画面等のインスタンスを、クラスとデータの ID で管理します(同じデータの画面を2つ開かない等).
 * ID は文字列にして比べるので、int と long の同じ値は同じ ID です.
 */
public class BcInstanceManager {

	private static final class SingletonHolder {
		private static final BcInstanceManager instance = new BcInstanceManager();
	}

	public static BcInstanceManager getInstance() {
		return SingletonHolder.instance;
	}

	private final Map<String, Object> instanceMap = new ConcurrentHashMap<>();

	private BcInstanceManager() {
	}

	private static String toKey(Class<?> clazz, Object id) {
		// The key is the class name, '#', then the ID's text, so a null ID becomes a key ending in
		// "#null".
		return clazz.getName() + "#" + id;
	}

	/**
	 * インスタンスを、そのクラスと ID で登録します. 同じキーの登録は置き換えます.
	 */
	public void put(Object id, Object instance) {
		// put keys by the instance's runtime class, so get and remove must pass that exact class;
		// a superclass or interface finds nothing.
		instanceMap.put(toKey(instance.getClass(), id), instance);
	}

	/**
	 * 登録されたインスタンスを返します. 無いときは null です.
	 */
	public Object get(Class<?> clazz, Object id) {
		return instanceMap.get(toKey(clazz, id));
	}

	/**
	 * 登録を削除します.
	 */
	public void remove(Class<?> clazz, Object id) {
		instanceMap.remove(toKey(clazz, id));
	}
}
