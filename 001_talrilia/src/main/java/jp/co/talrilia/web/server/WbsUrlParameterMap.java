package jp.co.talrilia.web.server;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * URL（クエリ・フォーム）のパラメータのマップ. 値は文字列、繰り返しのパラメータでは文字列のリスト.
 */
public class WbsUrlParameterMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * 列挙子の名前をキーにして値を入れる.
	 *
	 * @param key キー（name() を使う）
	 * @param value 値
	 */
	public void put2(Enum<?> key, Object value) {
		put(key.name(), value);
	}

	/**
	 * 値を文字列で返す。リストなら最初の値.
	 *
	 * @param key キー
	 * @return 値、無い場合 null
	 */
	public String getAsString(String key) {
		Object value = get(key);
		if (value instanceof List<?>) {
			List<?> list = (List<?>) value;
			value = list.isEmpty() ? null : list.get(0);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * 値を long で返す.
	 *
	 * @param key キー
	 * @param defaultValue 値が無い・数でない場合の値
	 * @return 値
	 */
	public long getAsLong(String key, long defaultValue) {
		String value = getAsString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}
}
