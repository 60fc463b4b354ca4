/*
 * Read-only text pane that appends whole lines and keeps the view scrolled to the end.
 */
package jp.co.talrilia.scf4.fx;

import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.layout.FxBorderPane;

/**
 * 行を書き足していくコンソール表示(読み取り専用)。書き足すと最後の行までスクロールする。
 */
public class HfxConsolePane extends FxBorderPane {

	/** 表示する文字 */
	private final FxTextArea textArea = new FxTextArea();

	public HfxConsolePane() {
		textArea.setEditable(false);
		setCenter(textArea);
	}

	/**
	 * 1 行書き足す(FX スレッドから呼ぶ)。
	 */
	public void addLine(String line) {
		textArea.appendText(line);
		textArea.appendText("\n");
		// Setting the largest double as the scroll position moves the view to the bottom, however
		// long the text is.
		textArea.setScrollTop(Double.MAX_VALUE);
	}
}
