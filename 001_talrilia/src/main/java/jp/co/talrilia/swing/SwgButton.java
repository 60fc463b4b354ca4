/*
 * A JButton whose constructor only passes the label text through.
 */
package jp.co.talrilia.swing;

import javax.swing.JButton;

/**
 * Swing 画面のボタン。
 */
public class SwgButton extends JButton {

	private static final long serialVersionUID = 1L;

	public SwgButton(String text) {
		super(text);
	}
}
