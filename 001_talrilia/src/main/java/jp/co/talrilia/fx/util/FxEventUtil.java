/*
 * Wraps FxEventHandler callbacks as JavaFX event handlers that catch exceptions, and provides the
 * common exception handling, which logs the error and shows an error dialog on the FX thread.
 */
package jp.co.talrilia.fx.util;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;

/**
 * FxEventHandler へ渡すイベントハンドラの作成と、画面の例外の標準処理。
 */
public class FxEventUtil {

	private FxEventUtil() {
	}

	/**
	 * アクションイベントを handler.actionPerformed に渡すハンドラを作る。
	 */
	public static EventHandler<ActionEvent> createActionEventHandler(FxEventHandler handler) {
		return ev -> {
			try {
				handler.actionPerformed(ev);
			} catch (Exception ex) {
				// The handler itself is passed as the source, so the dialog gets an owner only
				// when the handler is a Node, Scene or Window.
				handler.handleException(ex, handler);
			}
		};
	}

	/**
	 * マウスイベントを handler.mouseEvent に渡すハンドラを作る。
	 */
	public static EventHandler<MouseEvent> createMouseEventHandler(FxEventHandler handler) {
		return ev -> {
			try {
				handler.mouseEvent(ev);
			} catch (Exception ex) {
				handler.handleException(ex, handler);
			}
		};
	}

	/**
	 * 画面の例外の標準処理: ログに出し、src のウインドウを親にしてエラーダイアログを表示する。
	 * FX スレッド以外から呼ばれたときはダイアログを FX スレッドで表示する。
	 */
	public static void handleException(Throwable throwable, Object src) {
		BcLogUtil.error(throwable);
		// Message type 0 means error in FxOptionPane; the text is the throwable's toString, which
		// is its class name and message.
		Runnable dialog = () -> FxOptionPane.showMessageDialog(src, throwable.toString(), BcWords.getInstance().exception, 0);
		if (Platform.isFxApplicationThread()) {
			dialog.run();
		} else {
			// showAndWait has to run on the FX application thread, so calls from other threads
			// hand the dialog to FxPlatform.runLater.
			FxPlatform.runLater(dialog);
		}
	}
}
