/*
 * Logger that shows info messages in a JavaFX label; it always reports INFO as its level and its
 * class name as its name.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.scene.control.Label;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogConstants;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.fx.FxPlatform;

/**
 * 情報レベルのログを画面のラベルに表示するロガー. 新しいメッセージが前の表示を置き換え、null で表示を消す.
 */
public class XsysLoggerLabel implements BcLogger {

	/**
	 * Must be set before info is called, because the queued FX update reads it when it runs.
	 */
	public Label label;

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public BcLogConstants.LogLevel getLogLevel() {
		return BcLogConstants.LogLevel.INFO;
	}

	@Override
	public void info(Object log) {
		// 作業スレッドから呼ばれるので FX スレッドで表示を変える
		FxPlatform.runLater(() -> label.setText(BcStringUtil.toString(log)));
	}
}
