/*
 * Builds BcLogger instances backed by java.util.logging and offers static shortcuts to a shared
 * default logger. Each JulLogger writes a message to its JUL logger when that level is loggable,
 * recording the first caller outside BcLogUtil as the source. It then forwards the message to
 * every bound logger whose own getLogLevel allows it. createLogger cuts a named logger off from
 * its parents' handlers and links it to the default logger through bind, and addFileFileHandler
 * then attaches files. getStackTrace and convertMessage render throwables as text.
 */
package jp.co.talrilia.base.log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * ログユーティリティ (java.util.logging を使う).
 * <p>
 * 既定ロガーは java.util.logging の "jp.co.talrilia" ロガーに出力する。レベルや書式は
 * java.util.logging の設定 (logging.properties) で変えられる。
 */
public class BcLogUtil {

	/** 既定ロガーの java.util.logging 上の名前. */
	private static final String DEFAULT_LOGGER_NAME = "jp.co.talrilia";

	/** 既定ロガー (java.util.logging は弱参照で保持するため、ここで強参照を持つ). */
	private static final BcLogger defaultLogger = new JulLogger(Logger.getLogger(DEFAULT_LOGGER_NAME));

	/**
	 * 既定ロガーを返す.
	 */
	public static BcLogger getDefaultLogger() {
		return defaultLogger;
	}

	/**
	 * 名前付きのロガーを作る. 親ロガーのハンドラーには出力しない.
	 *
	 * @param name ロガー名
	 * @param toDefaultLogger true なら既定ロガーにも転送する (既定ロガーのファイルに残る)
	 * @param toConsole true なら標準エラー出力にも書く
	 * @return ロガー
	 */
	public static BcLogger createLogger(String name, boolean toDefaultLogger, boolean toConsole) {
		// Logger.getLogger returns the same JUL logger for the same name, so each call with one
		// name adds another ConsoleHandler to that shared logger.
		Logger logger = Logger.getLogger(name);
		// Without this, records would also reach the root logger's handlers, which print to the
		// console by default.
		logger.setUseParentHandlers(false);
		if (toConsole) {
			// ConsoleHandler writes to System.err and by default publishes only INFO and above, so
			// debug output also needs its level lowered.
			logger.addHandler(new ConsoleHandler());
		}
		BcLogger bcLogger = new JulLogger(logger);
		if (toDefaultLogger) {
			// Forwarded messages pass through the default logger's own JUL level and handlers, so
			// they land wherever that logger is configured to write.
			bcLogger.bind(defaultLogger);
		}
		return bcLogger;
	}

	/**
	 * ロガーの出力先にファイルを加える (追記, UTF-8). 親ディレクトリが無ければ作る.
	 *
	 * @param logger BcLogUtil が返したロガー
	 * @param file ログファイル
	 */
	public static void addFileFileHandler(BcLogger logger, File file) throws Exception {
		// Only JulLogger exposes the underlying JUL logger that the FileHandler must be attached
		// to.
		if (!(logger instanceof JulLogger)) {
			throw new IllegalArgumentException("not a logger of BcLogUtil: " + logger);
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			// If the directory cannot be created here, the FileHandler constructor below throws an
			// IOException.
			parent.mkdirs();
		}
		// FileHandler のパターンでは % が特別な意味を持つため、エスケープする
		FileHandler fileHandler = new FileHandler(file.getPath().replace("%", "%%"), true);
		// Encoding is set before the handler is added, so no record is published in the platform
		// default encoding.
		fileHandler.setEncoding("UTF-8");
		fileHandler.setFormatter(new SimpleFormatter());
		((JulLogger) logger).logger.addHandler(fileHandler);
	}

	public static void debug(Object log) {
		defaultLogger.debug(log);
	}

	public static void info(Object log) {
		defaultLogger.info(log);
	}

	public static void warning(Object log) {
		defaultLogger.warning(log);
	}

	public static void error(Object log) {
		defaultLogger.error(log);
	}

	/**
	 * スタックトレースを文字列にする.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// printStackTrace also writes the cause chain and any suppressed exceptions.
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * 例外とその原因のメッセージを 1 行ずつ並べた文字列にする (スタックトレースは含めない).
	 * 例: "java.lang.Exception: a" 改行 "Caused by: java.io.IOException: b"
	 */
	public static String convertMessage(Throwable throwable) {
		// Throwable.toString gives the class name, followed by ": " and the message when there is
		// one.
		StringBuilder sb = new StringBuilder(throwable.toString());
		// 原因が循環していても一度ずつしか書かない
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		seen.add(throwable);
		// seen.add returns false for a throwable already listed, ending the loop; identity
		// comparison keeps distinct exceptions apart even if their equals() says they match.
		for (Throwable cause = throwable.getCause(); cause != null && seen.add(cause); cause = cause.getCause()) {
			sb.append(System.lineSeparator()).append("Caused by: ").append(cause);
		}
		return sb.toString();
	}

	/**
	 * java.util.logging のロガーに出力する BcLogger.
	 */
	private static final class JulLogger implements BcLogger {

		/**
		 * Package-visible so addFileFileHandler can add handlers to it directly.
		 */
		final Logger logger;

		/** bind されたロガー. */
		final List<BcLogger> boundLoggerList = new CopyOnWriteArrayList<BcLogger>();

		JulLogger(Logger logger) {
			this.logger = logger;
		}

		@Override
		public String getName() {
			return logger.getName();
		}

		@Override
		public BcLogConstants.LogLevel getLogLevel() {
			Logger target = logger;
			// Walks up to the nearest ancestor with an explicit level, the same way JUL resolves
			// an effective level; when none is found, INFO is assumed.
			while (target.getLevel() == null && target.getParent() != null) {
				target = target.getParent();
			}
			int level = target.getLevel() == null ? Level.INFO.intValue() : target.getLevel().intValue();
			// Maps JUL levels by range: FINE (500) and CONFIG (700) become DEBUG, INFO (800)
			// becomes INFO, WARNING (900) becomes WARNING, and SEVERE (1000) or OFF become ERROR.
			if (level < Level.INFO.intValue()) {
				return BcLogConstants.LogLevel.DEBUG;
			} else if (level < Level.WARNING.intValue()) {
				return BcLogConstants.LogLevel.INFO;
			} else if (level < Level.SEVERE.intValue()) {
				return BcLogConstants.LogLevel.WARNING;
			}
			return BcLogConstants.LogLevel.ERROR;
		}

		@Override
		public void debug(Object log) {
			// DEBUG maps to FINE, below JUL's usual INFO default, so debug messages are dropped
			// unless the level is lowered.
			log(BcLogConstants.LogLevel.DEBUG, Level.FINE, log);
		}

		@Override
		public void info(Object log) {
			log(BcLogConstants.LogLevel.INFO, Level.INFO, log);
		}

		@Override
		public void warning(Object log) {
			log(BcLogConstants.LogLevel.WARNING, Level.WARNING, log);
		}

		@Override
		public void error(Object log) {
			log(BcLogConstants.LogLevel.ERROR, Level.SEVERE, log);
		}

		@Override
		public void bind(BcLogger boundLogger) {
			boundLoggerList.add(boundLogger);
		}

		private void log(BcLogConstants.LogLevel logLevel, Level level, Object log) {
			// This check gates only the JUL output; forwarding below is decided separately by each
			// bound logger's level.
			if (logger.isLoggable(level)) {
				// 呼び出し元 (このクラスと BcLogUtil の外で最初のフレーム) を出力元として記録する
				StackWalker.StackFrame caller = StackWalker.getInstance()
						.walk(s -> s.filter(f -> !f.getClassName().startsWith(BcLogUtil.class.getName()))
								.findFirst().orElse(null));
				// The class-name prefix filter skips frames of both BcLogUtil and its nested
				// JulLogger, so calls through static helpers such as BcLogUtil.info report their
				// own caller; caller is null only when every frame belongs to BcLogUtil, and then
				// no source is recorded.
				String sourceClass = caller == null ? null : caller.getClassName();
				String sourceMethod = caller == null ? null : caller.getMethodName();
				if (log instanceof Throwable) {
					// Passing the throwable lets handlers print its stack trace after the message.
					logger.logp(level, sourceClass, sourceMethod, log.toString(), (Throwable) log);
				} else {
					// String.valueOf turns a null message into "null" instead of throwing.
					logger.logp(level, sourceClass, sourceMethod, String.valueOf(log));
				}
			}
			for (BcLogger boundLogger : boundLoggerList) {
				// Levels are compared by declaration order and read anew for each message: a
				// WARNING sent to a bound logger whose level is ERROR gives a negative compareTo
				// and is skipped.
				if (logLevel.compareTo(boundLogger.getLogLevel()) < 0) {
					continue;
				}
				// Calls the method of the same level, so a bound JulLogger logs the message and
				// forwards it again to its own bound loggers.
				switch (logLevel) {
				case DEBUG:
					boundLogger.debug(log);
					break;
				case INFO:
					boundLogger.info(log);
					break;
				case WARNING:
					boundLogger.warning(log);
					break;
				case ERROR:
					boundLogger.error(log);
					break;
				}
			}
		}
	}
}
