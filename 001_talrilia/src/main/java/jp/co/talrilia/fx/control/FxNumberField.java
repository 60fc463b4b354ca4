/*
 * Right-aligned TextField whose TextFormatter vetoes any edit that would leave text failing
 * isValid. Partial input like "-" or "12." stays allowed while the digit limits hold.
 * getBigDecimal and setValue convert to and from BigDecimal.
 */
package jp.co.talrilia.fx.control;

import java.math.BigDecimal;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 数値の入力欄（右寄せ）。桁数、小数桁数、負数の可否を守る入力だけを受け付ける。
 */
public class FxNumberField extends TextField {

	/** 整数部の最大桁数（負なら無制限） */
	private final int precision;

	/** 小数部の最大桁数（負なら無制限） */
	private final int scale;

	/** 負数を許すなら true */
	private final boolean signed;

	/**
	 * 桁数無制限、小数可、負数可の欄を作る。
	 */
	public FxNumberField() {
		this(-1, -1, true);
	}

	/**
	 * @param precision 整数部の最大桁数（負なら無制限）
	 * @param scale 小数部の最大桁数（0 なら整数のみ、負なら無制限）
	 * @param signed 負数を許すなら true
	 */
	public FxNumberField(int precision, int scale, boolean signed) {
		this.precision = precision;
		this.scale = scale;
		this.signed = signed;
		setAlignment(Pos.CENTER_RIGHT);
		// Returning null rejects the whole change and keeps the previous text.
		setTextFormatter(new TextFormatter<String>(change -> isValid(change.getControlNewText()) ? change : null));
	}

	/** 入力途中の文字列として正しければ true */
	boolean isValid(String text) {
		String s = text;
		// A leading minus is stripped before the digit checks, and is rejected outright when
		// signed is false.
		if (s.startsWith("-")) {
			if (!signed) {
				return false;
			}
			s = s.substring(1);
		}
		int dot = s.indexOf('.');
		String intPart = dot < 0 ? s : s.substring(0, dot);
		String fracPart = dot < 0 ? "" : s.substring(dot + 1);
		// Empty parts pass allMatch, which is why "", "-" and "." count as valid in-progress text.
		// A second dot lands in fracPart and fails here.
		if (!intPart.chars().allMatch(Character::isDigit) || !fracPart.chars().allMatch(Character::isDigit)) {
			return false;
		}
		if (dot >= 0 && scale == 0) {
			return false;
		}
		// With precision 3 and scale 2, "123.45" passes, "1234" fails here, and "1.234" fails the
		// final scale check.
		if (precision >= 0 && intPart.length() > precision) {
			return false;
		}
		return scale < 0 || fracPart.length() <= scale;
	}

	/**
	 * 入力値を返す。空（または "-" だけ）なら 0。
	 */
	public BigDecimal getBigDecimal() {
		String text = getText().trim();
		// These are the in-progress forms that isValid accepts but BigDecimal cannot parse.
		if (text.isEmpty() || text.equals("-") || text.equals(".") || text.equals("-.")) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(text);
	}

	/**
	 * 値を設定する。null なら空にする。
	 */
	public void setValue(Number value) {
		// toPlainString avoids exponent notation, so a Double whose toString is "1.0E10" becomes
		// "10000000000".
		setText(value == null ? "" : new BigDecimal(value.toString()).toPlainString());
	}
}
