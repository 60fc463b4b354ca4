package jp.co.talrilia.fx;

import javafx.application.Platform;

/**
 * JavaFX プラットフォームの入口。<br>
 * 最初の呼び出しで JavaFX ツールキットを一度だけ起動する（暗黙終了はしない）。
 * プログラムのメインスレッドは FX スレッドではないため、画面処理はすべて runLater で FX スレッドへ渡す。
 */
public class FxPlatform {

	/** ツールキット起動済みなら true */
	private static boolean started;

	private FxPlatform() {
	}

	/**
	 * JavaFX ツールキットをまだ動いていなければ起動する。何度呼んでも起動は一度だけ。
	 * 最後のウインドウを閉じてもツールキットは止めない（終了はアプリケーションが決める）。
	 */
	public static synchronized void startup() {
		if (started) {
			return;
		}
		Platform.setImplicitExit(false);
		try {
			// 起動が終わるまで戻らない
			Platform.startup(() -> {
			});
		} catch (IllegalStateException ex) {
			// 既に他の経路で起動済み
		}
		started = true;
	}

	/**
	 * 指定した処理を FX スレッドで後から実行する。ツールキットが未起動なら先に起動する。
	 *
	 * @param runnable 処理
	 */
	public static void runLater(Runnable runnable) {
		startup();
		Platform.runLater(runnable);
	}
}
