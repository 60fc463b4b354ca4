package jp.co.talrilia.base.util;

/**
 * 暗号化された設定の復号です.
 * <p>
 * 隠された設定(BOOT-CONFIG/config.dat)は復号しません. 起動設定は平文の config.xml を使います.
 */
public final class BcCipherUtil {

	private BcCipherUtil() {
	}

	/**
	 * 復号はしません. 常に例外を投げます.
	 *
	 * @throws UnsupportedOperationException 常に
	 */
	public static String decrypt(String key, byte[] bytes) throws Exception {
		throw new UnsupportedOperationException("Encrypted configuration is not supported; use the plain BOOT-CONFIG/config.xml.");
	}
}
