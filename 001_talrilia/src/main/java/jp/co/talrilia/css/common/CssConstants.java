/*
 * Groups the CSS property names and values used by the style builder as enums. Constants whose CSS
 * form has hyphens store it in a value field derived once from the constant name, which toString
 * also returns.
 */
package jp.co.talrilia.css.common;

/**
 * CSS の定数。値は定数名の "_" を "-" にしたもの。
 */
public final class CssConstants {

	private CssConstants() {
	}

	/** CssBuiler が書くプロパティ */
	public enum CssProperty {
		background_color, border, color, display, flex_flow, font_size, gap, height, justify_content, margin_left, margin_right, margin_top,
		max_height, max_width, min_height, min_width, object_fit, outline, padding, text_align, width;

		/**
		 * Computed once per constant when the enum initializes, e.g. margin_left gives
		 * "margin-left".
		 */
		public final String value = CssUtil.underScoreToHyphen(name());

		@Override
		public String toString() {
			return value;
		}
	}

	/** text-align の値 */
	public enum CssAlign {
		/**
		 * No value field here: name() is written directly as the CSS value.
		 */
		center;
	}

	/** object-fit の値 */
	public enum ObjectFit {
		contain, cover;
	}

	/** justify-content の値 */
	public enum justifyContent {
		space_between;

		public final String value = CssUtil.underScoreToHyphen(name());

		@Override
		public String toString() {
			return value;
		}
	}

	/** ファイルの拡張子（ドットなし） */
	public enum FileExtention {
		css;
	}
}
