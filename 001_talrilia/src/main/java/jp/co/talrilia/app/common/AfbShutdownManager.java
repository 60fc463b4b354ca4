/*
 * Lazily creates a singleton whose constructor registers a JVM shutdown hook. At exit the hook
 * releases the single-instance lock held by AfbSingleInstanceHelper and prints any failure.
 */
package jp.co.talrilia.app.common;

/**
 * JVM 終了時にアプリケーションが保持している資源(二重起動防止のロック)を解放します.
 * <p>
 * インスタンスの生成時に JVM のシャットダウンフックを登録します.
 */
public final class AfbShutdownManager {

	private static final class SingletonHolder {
		private static final AfbShutdownManager instance = new AfbShutdownManager();
	}

	private AfbShutdownManager() {
		// The hook is registered once, because the holder class creates the instance only on the
		// first getInstance call.
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, "AfbShutdownManager"));
	}

	/**
	 * シングルトンインスタンスを取得します.
	 *
	 * @return インスタンス
	 */
	public static AfbShutdownManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * シャットダウンフックの処理.
	 */
	private void shutdown() {
		try {
			AfbSingleInstanceHelper.getInstance().release();
		} catch (Exception ex) {
			// 終了処理中のためログ出力のみ
			ex.printStackTrace();
		}
	}
}
