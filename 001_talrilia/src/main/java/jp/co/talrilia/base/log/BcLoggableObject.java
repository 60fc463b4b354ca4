/*
 * Base class holding an optional per-instance logger that falls back to the shared default logger.
 */
package jp.co.talrilia.base.log;

/**
 * ロガーを持つオブジェクトの基底クラス.
 * <p>
 * setLogger が呼ばれるまでは BcLogUtil の既定ロガーを使う。
 */
public class BcLoggableObject implements BsLoggable {

	private BcLogger logger;

	@Override
	public BcLogger getLogger() {
		// The fallback is resolved on every call, so setLogger(null) reverts to the default
		// logger.
		return logger != null ? logger : BcLogUtil.getDefaultLogger();
	}

	@Override
	public void setLogger(BcLogger logger) {
		this.logger = logger;
	}
}
