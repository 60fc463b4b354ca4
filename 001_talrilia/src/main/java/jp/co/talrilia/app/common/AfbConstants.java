/*
 * Holds shared constants: the ${APP} directory alias, the data directory built from it, and the
 * process exit codes OK=0 and NG=1.
 */
package jp.co.talrilia.app.common;

/**
 * アプリケーション共通の定数.
 */
public final class AfbConstants {

	private AfbConstants() {
	}

	/** アプリケーションディレクトリの別名(AfbApplication.toReal で展開される). */
	public static final String ALIAS_DIR_app = "${APP}";

	/** データディレクトリ. */
	public static final String DIR_data = ALIAS_DIR_app + "data/";

	/**
	 * 終了コード.
	 */
	public enum ExitCode {
		/** 正常終了(プロセスの終了値 0). */
		OK(0),
		/** 異常終了. */
		NG(1);

		/** コード. */
		public final int code;

		ExitCode(int code) {
			this.code = code;
		}
	}
}
