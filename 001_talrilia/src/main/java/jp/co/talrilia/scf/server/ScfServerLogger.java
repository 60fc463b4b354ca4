/*
 * Each info, warning and error call goes to the default logger and, while a queue is attached, is
 * also added to that queue as a formatted line; debug goes only to the default logger. The queue
 * field is volatile and close clears it; ScfServerLoggerManager calls close when it removes the
 * logger.
 */
package jp.co.talrilia.scf.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

import jp.co.talrilia.base.log.BcLogConstants;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.rmi.common.RmiConstants;

/**
 * サーバー側の処理の様子をクライアントの処理中ウインドウへ送るロガー。<br>
 * INFO 以上の行を時刻とレベル付きで RmiConstants.charset のバイト列にしてキューへ入れ、既定のロガーにも出す。
 * close した後は既定のロガーにだけ出す。
 */
public class ScfServerLogger implements BcLogger {

	private final String name;

	/** 送り先(クライアントのキュー) */
	private volatile Queue<byte[]> dataQueue;

	ScfServerLogger(String name, Queue<byte[]> dataQueue) {
		this.name = name;
		this.dataQueue = dataQueue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BcLogConstants.LogLevel getLogLevel() {
		return BcLogConstants.LogLevel.INFO;
	}

	@Override
	public void debug(Object log) {
		BcLogUtil.getDefaultLogger().debug(log);
	}

	@Override
	public void info(Object log) {
		BcLogUtil.getDefaultLogger().info(log);
		send(BcLogConstants.LogLevel.INFO, log);
	}

	@Override
	public void warning(Object log) {
		BcLogUtil.getDefaultLogger().warning(log);
		send(BcLogConstants.LogLevel.WARNING, log);
	}

	@Override
	public void error(Object log) {
		BcLogUtil.getDefaultLogger().error(log);
		send(BcLogConstants.LogLevel.ERROR, log);
	}

	private void send(BcLogConstants.LogLevel level, Object log) {
		// Reading the volatile field once into a local stops a concurrent close from nulling it
		// between the check and the add.
		Queue<byte[]> queue = dataQueue;
		if (queue == null) {
			return;
		}
		// A Throwable is sent as its full stack trace and anything else through String.valueOf, so
		// a null log becomes "null".
		String text = log instanceof Throwable ? BcLogUtil.getStackTrace((Throwable) log) : String.valueOf(log);
		// A new SimpleDateFormat on each call, because that class is not thread-safe and loggers
		// can be called from several threads.
		String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " [" + level + "] " + text;
		queue.add(line.getBytes(RmiConstants.charset));
	}

	/**
	 * 送り先を切り離す。
	 */
	void close() {
		dataQueue = null;
	}
}
