/*
 * TabPane subclass with only a no-argument constructor and no added behaviour.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.TabPane;

/**
 * 画面共通のタブパネル。
 */
public class FxTabPane extends TabPane {

	public FxTabPane() {
	}
}
