/*
 * Receiver for the handlers that FxEventUtil creates: actionPerformed and mouseEvent may throw,
 * and handleException, which by default delegates to FxEventUtil, receives what they throw.
 */
package jp.co.talrilia.fx.util;

import javafx.event.ActionEvent;
import javafx.scene.input.MouseEvent;

/**
 * FxEventUtil が作るイベントハンドラから呼ばれる受け手。例外は handleException に渡る。
 */
public interface FxEventHandler {

	/** アクションイベント */
	void actionPerformed(ActionEvent ev) throws Exception;

	/** マウスイベント */
	void mouseEvent(MouseEvent ev) throws Exception;

	/** イベント処理中の例外。標準ではログに出してエラーダイアログを表示する。 */
	default void handleException(Throwable throwable, Object src) {
		FxEventUtil.handleException(throwable, src);
	}
}
