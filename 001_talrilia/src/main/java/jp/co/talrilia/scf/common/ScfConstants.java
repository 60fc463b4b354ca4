/*
 * Holds constants: an export folder path with an ${APP} placeholder, and the command-line argument
 * enum with its flag text.
 */
package jp.co.talrilia.scf.common;

/**
 * フレームワークの定数
 */
public class ScfConstants {

	/** 書き出したファイルを置くフォルダ */
	public static final String DIR_export = "${APP}export/";

	/** 起動引数 */
	public enum AppArg {
		/** true ならウィンドウを開かずに処理する */
		server("-server");

		public final String value;

		AppArg(String value) {
			this.value = value;
		}
	}

	private ScfConstants() {
	}
}
