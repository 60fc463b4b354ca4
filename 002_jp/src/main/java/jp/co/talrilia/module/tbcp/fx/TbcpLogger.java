/*
 * A logger that shows only the latest message in a JavaFX Label, replacing the previous text, and
 * reports INFO as its level. Each update is queued through FxPlatform.runLater so that the
 * background comparison thread can log to the label.
 */
package jp.co.talrilia.module.tbcp.fx;

import javafx.scene.control.Label;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogConstants;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.fx.FxPlatform;

/**
 * ログをラベルに表示するロガー
 *
 */
class TbcpLogger implements BcLogger {

	/**
	 * Must be assigned before the first info call; TbcpInstructionPane sets it in its constructor.
	 */
	public Label textField;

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
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				textField.setText(BcStringUtil.toString(log));
			}
		});
	}

}
