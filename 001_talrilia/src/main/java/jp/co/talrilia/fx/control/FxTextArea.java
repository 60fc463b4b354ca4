/*
 * TextArea subclass whose constructor turns on line wrapping; nothing else is added.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.TextArea;

/**
 * 画面共通のテキストエリア（折り返し表示）。
 */
public class FxTextArea extends TextArea {

	public FxTextArea() {
		setWrapText(true);
	}
}
