package jp.co.talrilia.base.log;

/**
 * ロガー.
 * <p>
 * BcLogUtil が返すロガーは java.util.logging に出力し、bind したロガーへも転送する。
 * 独自の実装 (画面のラベルに表示するロガーなど) は扱うレベルのメソッドだけを上書きし、
 * 上書きしないレベルのメッセージは受け流す。
 */
public interface BcLogger {

	/**
	 * ロガー名を返す.
	 */
	String getName();

	/**
	 * このロガーが受け付ける最低のレベルを返す.
	 */
	BcLogConstants.LogLevel getLogLevel();

	/**
	 * デバッグ.
	 */
	default void debug(Object log) {
	}

	/**
	 * 情報.
	 */
	default void info(Object log) {
	}

	/**
	 * 警告.
	 */
	default void warning(Object log) {
	}

	/**
	 * エラー.
	 */
	default void error(Object log) {
	}

	/**
	 * 出力先として別のロガーを結び付ける. 結び付けたロガーには、その getLogLevel() 以上のメッセージが転送される.
	 */
	default void bind(BcLogger logger) {
		throw new UnsupportedOperationException(getClass().getName() + " cannot bind other loggers");
	}
}
