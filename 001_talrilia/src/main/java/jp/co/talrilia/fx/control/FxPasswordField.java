/*
 * PasswordField subclass with only a no-argument constructor and no added behaviour.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.PasswordField;

/**
 * 画面共通のパスワード欄。
 */
public class FxPasswordField extends PasswordField {

	public FxPasswordField() {
	}
}
