package jp.co.talrilia.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * コレクション、配列の共通処理です. null は空として扱います.
 */
public final class BcCollectionUtil {

	private BcCollectionUtil() {
	}

	/**
	 * コレクションが null または空かを返します.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 配列が null または長さ0かを返します.
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 配列が null または長さ0かを返します.
	 */
	public static boolean isEmpty(long[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 要素数を返します. null は0です.
	 */
	public static int getSize(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	/**
	 * 先頭の要素を返します. null または空のときは null です.
	 */
	public static <T> T getFirst(List<T> list) {
		return isEmpty(list) ? null : list.get(0);
	}

	/**
	 * 末尾の要素を返します. null または空のときは null です.
	 */
	public static <T> T getLast(List<T> list) {
		return isEmpty(list) ? null : list.get(list.size() - 1);
	}

	/**
	 * index の要素を返します. リストが null か、index が範囲外のときは null です.
	 */
	public static <T> T getElement(List<T> list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * index に要素を設定します. リストが短いときは null を詰めて index まで伸ばします.
	 */
	public static <T> void setElement(List<T> list, int index, T element) {
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, element);
	}

	/**
	 * リストの長さが size になるまで value を末尾に追加します. 長いリストはそのままです.
	 */
	public static <T> void fill(List<T> list, int size, T value) {
		while (list.size() < size) {
			list.add(value);
		}
	}

	/**
	 * 先頭の size 件だけを残し、それ以降を削除します.
	 */
	public static void setHeadSize(List<?> list, int size) {
		if (list != null && list.size() > size) {
			list.subList(size, list.size()).clear();
		}
	}

	/**
	 * 配列内で value と等しい最初の要素の位置を返します. 無い場合は -1 です.
	 */
	public static int getArrayIndex(Object value, Object[] array) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * long 配列を変更可能なリストにします. null は空のリストです.
	 */
	public static List<Long> toList(long[] array) {
		List<Long> list = new ArrayList<>();
		if (array != null) {
			for (long value : array) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * マップを「key=value」の行を並べた文字列にします(ログ出力用).
	 */
	public static String toString(Map<?, ?> map) {
		if (map == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			sb.append(System.lineSeparator()).append("  ").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.append(System.lineSeparator()).append('}').toString();
	}
}
