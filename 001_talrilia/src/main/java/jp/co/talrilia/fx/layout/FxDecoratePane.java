/*
 * FxBorderPane with an FxControlPane fixed at the bottom. Buttons added through addButton or
 * createButton get the pane's actionEventHandler, so their clicks reach actionPerformed.
 */
package jp.co.talrilia.fx.layout;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;

import jp.co.talrilia.fx.control.FxButton;

/**
 * 中央に内容、下にボタン並び（FxControlPane）を持つ画面の基本パネル。
 */
public class FxDecoratePane extends FxBorderPane {

	/** 下のボタン並び */
	private final FxControlPane controlPane = new FxControlPane();

	public FxDecoratePane() {
		setBottom(controlPane);
	}

	/**
	 * 下のボタン並びを返す。
	 */
	public FxControlPane getControlPane() {
		return controlPane;
	}

	/**
	 * ボタンを下に並べ、そのアクションを actionPerformed に届ける。
	 */
	public void addButton(ButtonBase button) {
		// Any onAction handler the button had before is replaced.
		button.setOnAction(actionEventHandler);
		controlPane.addControl(button);
	}

	/**
	 * 文字のボタンを作って下に並べる。アクションは actionPerformed に届く。
	 */
	public FxButton createButton(String text) {
		FxButton button = new FxButton(text);
		addButton(button);
		return button;
	}

	/**
	 * ノードをそのまま下のボタン並びに加える。
	 */
	public void addControlNode(Node node) {
		// Unlike addButton, no action handler is attached.
		controlPane.addControl(node);
	}

	/**
	 * ボタン並びの文字に下線を付ける。
	 */
	public void underLineEnabled() {
		controlPane.setUnderLine();
	}
}
