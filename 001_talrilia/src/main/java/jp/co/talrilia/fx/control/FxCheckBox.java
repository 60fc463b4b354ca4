/*
 * CheckBox subclass with only a no-argument constructor and no added behaviour.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.CheckBox;

/**
 * 画面共通のチェックボックス。
 */
public class FxCheckBox extends CheckBox {

	public FxCheckBox() {
	}
}
