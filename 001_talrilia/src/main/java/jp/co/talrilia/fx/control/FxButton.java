/*
 * Button subclass adding nothing; its three constructors pass straight to the matching Button
 * constructors.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.Node;
import javafx.scene.control.Button;

/**
 * 画面共通のボタン。
 */
public class FxButton extends Button {

	public FxButton() {
	}

	public FxButton(String text) {
		super(text);
	}

	public FxButton(String text, Node graphic) {
		super(text, graphic);
	}
}
