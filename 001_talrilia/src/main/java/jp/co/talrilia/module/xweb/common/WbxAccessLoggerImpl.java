/*
 * Writes one tab-separated line per web access to a shared file, building the logger lazily; write
 * failures are only logged.
 */
package jp.co.talrilia.module.xweb.common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.module.wbs1.model.Wbs1Access;

/**
 * アクセスログ. アクセスを 1 行ずつ ${APP}log/access.log に書く（タブ区切り: 時刻、アドレス、メソッド、URI、Referer、User-Agent）.
 */
public class WbxAccessLoggerImpl {

	/** 全てのインスタンスで 1 つのファイルに書く */
	private static BcLogger accessLogger;

	/**
	 * Synchronized so that concurrent first calls build only one logger and file handler. The
	 * field is set only after setup succeeds, so a failed setup is tried again on the next call.
	 */
	private static synchronized BcLogger getAccessLogger() throws Exception {
		if (accessLogger == null) {
			BcLogger logger = BcLogUtil.createLogger("jp.co.talrilia.web.access", false, false);
			BcLogUtil.addFileFileHandler(logger, new File(AfbApplication.getInstance().getLogDir(), "access.log"));
			accessLogger = logger;
		}
		return accessLogger;
	}

	/**
	 * アクセスを記録する. 書けない場合は既定のログに残して続ける（要求の処理は止めない）.
	 *
	 * @param access アクセス
	 */
	public void log(Wbs1Access access) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe; the time
		// uses the default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(access.accessTime));
		String line = String.join("\t", time, access.remoteAddr, access.method, access.requestUri,
				String.valueOf(access.referer), String.valueOf(access.userAgent));
		try {
			getAccessLogger().info(line);
		} catch (Exception ex) {
			BcLogUtil.error(ex);
		}
	}
}
