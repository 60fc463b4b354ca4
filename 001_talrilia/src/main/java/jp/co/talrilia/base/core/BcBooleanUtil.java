package jp.co.talrilia.base.core;

/**
 * 真偽値のユーティリティ.
 * 大文字小文字を区別せず, 前後の空白を除いて "true"/"1"/"yes"/"on" を真, "false"/"0"/"no"/"off" を偽と読みます.
 */
public final class BcBooleanUtil {

	private BcBooleanUtil() {
	}

	/** 真と読める文字列なら true, それ以外(null を含む)は false. */
	public static boolean parseBoolean(String str) {
		return Boolean.TRUE.equals(parseBoolean(str, true));
	}

	/**
	 * 文字列を真偽値にします.
	 *
	 * @param nullable true なら真偽値と読めない文字列(null を含む)は null, false なら false
	 */
	public static Boolean parseBoolean(String str, boolean nullable) {
		if (str != null) {
			switch (str.trim().toLowerCase(java.util.Locale.ROOT)) {
			case "true", "1", "yes", "on":
				return Boolean.TRUE;
			case "false", "0", "no", "off":
				return Boolean.FALSE;
			default:
				break;
			}
		}
		return nullable ? null : Boolean.FALSE;
	}
}
