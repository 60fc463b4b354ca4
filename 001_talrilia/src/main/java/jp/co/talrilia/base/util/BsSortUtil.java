/*
 * Sorts entity lists by the value of one field read through reflection. Nulls sort lowest, and
 * values that cannot be compared directly are compared as strings.
 */
package jp.co.talrilia.base.util;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;

/**
 * リストの並べ替えです.
 */
public final class BsSortUtil {

	private BsSortUtil() {
	}

	/**
	 * エンティティのリストをフィールドの値で並べ替えます(安定ソート). null の値は昇順で先頭、降順で末尾です.
	 * 値は Comparable なら compareTo、それ以外は文字列で比べます.
	 *
	 * @param list エンティティのリスト(null は何もしない)
	 * @param ascending true: 昇順, false: 降順
	 * @param fieldName 比べるフィールド名(スーパークラスのフィールド、public 以外も可)
	 * @throws NoSuchFieldException フィールドの無い要素があるとき
	 */
	public static <T> void sort(List<T> list, boolean ascending, String fieldName) throws Exception {
		if (list == null) {
			return;
		}
		// A Comparator cannot throw checked exceptions, so reflection failures are wrapped in
		// IllegalArgumentException and unwrapped after sorting.
		Comparator<T> comparator = (o1, o2) -> {
			try {
				return compareValue(getValue(o1, fieldName), getValue(o2, fieldName));
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex);
			}
		};
		try {
			// reversed() flips the whole comparison, which is why nulls come last in descending
			// order.
			list.sort(ascending ? comparator : comparator.reversed());
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException whose cause is not an Exception, including one with no
			// cause, is rethrown as is.
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}

	private static Object getValue(Object entity, String fieldName) throws Exception {
		// The field is looked up on each element's own class at every comparison, so subclasses
		// that inherit the field sort together.
		Field field = BcReflectUtil.getField(entity.getClass(), fieldName, true);
		if (field == null) {
			throw new NoSuchFieldException(entity.getClass().getName() + "." + fieldName);
		}
		return field.get(entity);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValue(Object v1, Object v2) {
		if (v1 == null || v2 == null) {
			return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		}
		// compareTo is used only when v2 is an instance of v1's class. Integer 10 against Long 9
		// falls back to strings, and "10" sorts before "9".
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}
}
