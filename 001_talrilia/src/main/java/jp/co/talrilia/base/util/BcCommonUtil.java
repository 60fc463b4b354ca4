/*
 * Logs a warning naming the calling method and line, taken from index 1 of a fresh stack trace,
 * without stopping execution.
 */
package jp.co.talrilia.base.util;

import jp.co.talrilia.base.log.BcLogUtil;

/**
 * 共通処理です.
 */
public final class BcCommonUtil {

	private BcCommonUtil() {
	}

	/**
	 * 開発中の処理であることを、呼び出し元のクラス、メソッド、行と共に警告ログに出します. 処理は止めません.
	 */
	public static void development() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		BcLogUtil.warning("Under development: " + caller);
	}
}
