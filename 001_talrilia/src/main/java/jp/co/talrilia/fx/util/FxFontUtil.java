/*
 * Shared fonts in the system default family: a bold 11-point font and a black-weight 12-point
 * font.
 */
package jp.co.talrilia.fx.util;

import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * 画面で使うフォント。
 */
public class FxFontUtil {

	/** 11pt 太字 */
	public static final Font font_11b = Font.font(null, FontWeight.BOLD, 11);

	/** 12pt 極太（BLACK） */
	public static final Font font_12_black = Font.font(null, FontWeight.BLACK, 12);

	private FxFontUtil() {
	}
}
