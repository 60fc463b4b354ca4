/*
 * Attaches a per-datasource logger to a DtsSessionFactory; the logger writes to a file named after
 * the datasource. Loggers are cached by name in a static map, so running setup again for the same
 * name reuses one logger and its file handler.
 */
package jp.co.talrilia.scf.datasource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.datasource.DtsSessionFactory;

/**
 * データソースの設定。
 */
public class ScfDatasourceConfigParser {

	/** データソース名ごとのロガー(同じ名前で作り直してもファイルを二重に開かない) */
	private static final Map<String, BcLogger> loggerMap = new ConcurrentHashMap<String, BcLogger>();

	private ScfDatasourceConfigParser() {
	}

	/**
	 * セッションファクトリにデータソース専用のロガーを設定する。
	 * 出力は logDir の "datasource_<データソース名>.log" と既定のロガー。
	 */
	public static void setupLogger(DtsSessionFactory sessionFactory, File logDir) throws Exception {
		String name = sessionFactory.getName();
		BcLogger logger = loggerMap.get(name);
		if (logger == null) {
			logger = BcLogUtil.createLogger("jp.co.talrilia.datasource." + name, true, false);
			// Every character other than a word character, dot or hyphen becomes an underscore,
			// e.g. "main db/1" gives "datasource_main_db_1.log".
			String fileName = "datasource_" + name.replaceAll("[^\\w.-]", "_") + ".log";
			BcLogUtil.addFileFileHandler(logger, new File(logDir, fileName));
			loggerMap.put(name, logger);
		}
		sessionFactory.setLogger(logger);
	}
}
