package jp.co.talrilia.etc.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.log.BcLogUtil;

/**
 * オブジェクトの使用中ロックをクラスとIDで管理します(複数のタスクが同じエンティティを同時に処理しないため).
 */
public final class EtcLockManger {

	private static final class SingletonHolder {
		private static final EtcLockManger instance = new EtcLockManger();
	}

	/** クラス名#ID → 使用中のオブジェクト. */
	private final Map<String, Object> lockMap = new HashMap<String, Object>();

	private EtcLockManger() {
	}

	/**
	 * シングルトンインスタンスを取得します.
	 *
	 * @return インスタンス
	 */
	public static EtcLockManger getInstance() {
		return SingletonHolder.instance;
	}

	private static String key(Class<?> clazz, long id) {
		return clazz.getName() + "#" + id;
	}

	/**
	 * 同じクラスとIDのオブジェクトが使用中かを調べ、使用中でなければ object を使用中として登録します.
	 *
	 * @param <T> オブジェクトの型
	 * @param object オブジェクト
	 * @param id ID
	 * @return 使用中のオブジェクト、使用中でなかった(今回登録した)場合は null
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T check(T object, long id) {
		String key = key(object.getClass(), id);
		Object locked = lockMap.get(key);
		if (locked != null) {
			return (T) locked;
		}
		lockMap.put(key, object);
		return null;
	}

	/**
	 * 使用中の登録を解除します.
	 *
	 * @param clazz クラス
	 * @param id ID
	 */
	public synchronized void remove(Class<?> clazz, long id) {
		lockMap.remove(key(clazz, id));
	}

	/**
	 * 使用中の登録を解除し、解除したものをログに残します.
	 *
	 * @param clazz クラス
	 * @param id ID
	 * @param releaser 解除したもの(タスクなど)
	 */
	public void remove(Class<?> clazz, long id, Object releaser) {
		remove(clazz, id);
		BcLogUtil.debug("EtcLockManger#remove:" + key(clazz, id) + " by " + releaser);
	}
}
