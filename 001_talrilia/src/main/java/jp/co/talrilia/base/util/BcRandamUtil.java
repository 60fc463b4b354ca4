package jp.co.talrilia.base.util;

import java.util.Random;

/**
 * 乱数によるコード(セッション ID 等)の作成です.
 */
public final class BcRandamUtil {

	/** 文字種 1: 数字 */
	private static final int NUMBER = 1;
	/** 文字種 2: 英小文字 */
	private static final int LOWER = 2;
	/** 文字種 4: 英大文字 */
	private static final int UPPER = 4;

	private BcRandamUtil() {
	}

	/**
	 * 指定の文字種の文字を乱数で選び、指定の長さのコードを作ります.
	 *
	 * @param random 乱数(セッション ID には SecureRandom)
	 * @param charType 文字種の和. 1: 数字, 2: 英小文字, 4: 英大文字. 例: 5 は数字と英大文字、7 は英数字すべて
	 * @param length コードの長さ
	 * @return コード
	 * @throws IllegalArgumentException 文字種が1つも指定されていないとき
	 */
	public static String createCode(Random random, int charType, int length) {
		StringBuilder chars = new StringBuilder();
		if ((charType & NUMBER) != 0) {
			chars.append("0123456789");
		}
		if ((charType & LOWER) != 0) {
			chars.append("abcdefghijklmnopqrstuvwxyz");
		}
		if ((charType & UPPER) != 0) {
			chars.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		if (chars.length() == 0) {
			throw new IllegalArgumentException("charType=" + charType);
		}
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
