/*
 * Label subclass adding nothing beyond empty and text constructors.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.Label;

/**
 * 画面共通のラベル。
 */
public class FxLabel extends Label {

	public FxLabel() {
	}

	public FxLabel(String text) {
		super(text);
	}
}
