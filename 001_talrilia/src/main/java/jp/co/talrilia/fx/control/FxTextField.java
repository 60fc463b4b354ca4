/*
 * TextField whose formatter rejects edits that would exceed maxLength, or that insert characters
 * outside ASCII and half-width katakana when fullWidth is false. Both settings are read at each
 * edit, so changing them affects only later input.
 */
package jp.co.talrilia.fx.control;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 画面共通のテキスト欄。最大文字数と全角入力の可否を設定できる。
 */
public class FxTextField extends TextField {

	/** 最大文字数（0 以下は無制限） */
	private int maxLength;

	/** false なら全角文字（半角でない文字）を受け付けない */
	private boolean fullWidth = true;

	public FxTextField() {
		// 入力ごとに最大文字数と全角可否を検査し、外れる入力は受け付けない
		setTextFormatter(new TextFormatter<String>(change -> {
			String text = change.getControlNewText();
			// Checks the whole resulting text, so a paste that would overflow is dropped entirely
			// rather than truncated.
			if (maxLength > 0 && text.length() > maxLength) {
				return null;
			}
			// Only the inserted or replacing text of this change is checked, not text already in
			// the field.
			if (!fullWidth && !isHalfWidth(change.getText())) {
				return null;
			}
			return change;
		}));
	}

	/** すべて半角（ASCII と半角カナ）なら true */
	static boolean isHalfWidth(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Accepts code units up to 0x7E and the half-width katakana block 0xFF61 to 0xFF9F;
			// every other character counts as full-width.
			if (c > 0x7e && (c < 0xff61 || c > 0xff9f)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 最大文字数を設定する（0 以下は無制限）。
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 全角文字の入力を許すかを設定する。
	 */
	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}
}
