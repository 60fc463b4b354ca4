package jp.co.talrilia.base.core;

/**
 * 数値のユーティリティ. parse 系は前後の空白を除いて 10 進数として読みます.
 */
public final class BcNumberUtil {

	private BcNumberUtil() {
	}

	/** 読めない(null, 空, 数値でない)なら defaultValue. */
	public static int parseInt(String str, int defaultValue) {
		return parseInteger(str, Integer.valueOf(defaultValue));
	}

	/** 読めない(null, 空, 数値でない)なら defaultValue. */
	public static Integer parseInteger(String str, Integer defaultValue) {
		try {
			return parseInteger(str);
		} catch (NumberFormatException | NullPointerException e) {
			return defaultValue;
		}
	}

	/** @throws NumberFormatException 数値でない場合 */
	public static Integer parseInteger(String str) {
		return Integer.valueOf(str.trim());
	}

	/** 読めない(null, 空, 数値でない)なら defaultValue. */
	public static long parseLong(String str, long defaultValue) {
		try {
			return parseLong(str);
		} catch (NumberFormatException | NullPointerException e) {
			return defaultValue;
		}
	}

	/** @throws NumberFormatException 数値でない場合 */
	public static long parseLong(String str) {
		return Long.parseLong(str.trim());
	}

	/** null なら null, それ以外は 10 進の文字列. */
	public static String toString(Number number) {
		return (number == null) ? null : number.toString();
	}

	/** 浮動小数点のクラス(float, double とそのラッパー)なら true. */
	public static boolean isFloatingaPointClass(Class<?> clazz) {
		return clazz == Float.class || clazz == Double.class || clazz == float.class || clazz == double.class;
	}
}
