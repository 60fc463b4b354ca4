/*
 * Holds CSS variable and class names for generated markup, plus two builders: one for a title box
 * in HTML and one for a flex-layout style string. Each enum derives its string from the constant
 * name unless a value is given. The helpers combine these names with HtmlBuilder or CssBuiler
 * output.
 */
package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.css.common.CssConstants;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;

/**
 * ExtwCssUtilクラスです.
 */
public final class ExtwCssUtil {

	/**
	 * With a null argument, the value is the name with every underscore turned into a hyphen, e.g.
	 * __link_fg gives "--link-fg", the custom-property form.
	 */
	public enum CssVariable {
		__secondary_fg(null),	// セカンダリーの色
		__link_fg(null),	// link の色
		__border_color(null),	// 境界線の色
		;

		public final String value;

		CssVariable(String value) {
			if (value == null) {
				this.value = this.name().replace("_", "-");
			} else {
				this.value = value;
			}
		}
	}

	/**
	 * With a null argument, the class name is the constant name unchanged, underscores kept.
	 * toString returns it, so constants can be concatenated directly.
	 */
	public enum ExtwClass {
		extw_row(null),
		extw_row_wrap(null),
		extw_row_wrap2(null),
		extw_flex_center(null),
		extw_flex_baseline(null),
		extw_table(null),
		extw_table_cell(null),
		extw_box_radius_8px(null), // 8px に角丸半径を設定する。
		extw_box_shadow_6px(null), // 6px に影の設定をする。
		extw_button_box(null), // ボタン用のbox
		extw_border_radius_10px(null),
		extw_underline(null), // 下線を引く。
		extw_hover_opacity(null), // ホバーすると、透明。
		extw_hover_expansion_1_2(null), // ホバーすると、拡大表示する。
		extw_width_02rem(null),
		extw_width_05rem(null),
		extw_width_1rem(null),
		extw_width_2rem(null),
		extw_height_02rem(null),
		extw_height_05rem(null),
		extw_height_1rem(null),
		extw_padding_02rem(null),
		extw_padding_04rem(null),
		extw_padding_06rem(null),
		extw_padding_08rem(null),
		extw_inline_block(null),
		extw_box_1(null),
		extw_box_title(null),
		cp_link(null),
		extw_left(null),
		extw_right(null),
		;

		public final String className;

		private ExtwClass(String cls) {
			if (cls == null) {
				this.className = this.name();
			} else {
				this.className = cls;
			}
		}

		@Override
		public String toString() {
			return this.className;
		}
	}

	private ExtwCssUtil() {
	}

	// ************************************************************
	// HTML
	// ************************************************************
	public static String extw_box_title(HtmlBuilder builder, String title, String icon) throws Exception {
		// Builds an outer extw_box_title div around an extw_row div. The row holds the optional
		// icon, a spacer and the title span. The two div_end calls close the row, then the outer
		// div.
		StringBuilder sb = new StringBuilder();
		{
			HtmlGlobalAttribute attr = new HtmlGlobalAttribute();
			attr.clazz = ExtwClass.extw_box_title.className;
			sb.append(builder.div_start(attr, false));
		}
		{
			sb.append(builder.div_start(new String[] { ExtwClass.extw_row.className }));
			// A null or empty icon drops both the icon and the spacer div. A given icon string is
			// appended as is.
			if (!BcStringUtil.isEmpty(icon)) {
				sb.append(icon);
				sb.append(builder.div(ExtwClass.extw_width_05rem.className));
			}
			sb.append(builder.span(title, true));
			sb.append(builder.div_end());
		}
		sb.append(builder.div_end());
		return sb.toString();
	}

	// ************************************************************
	// CSS
	// ************************************************************
	/** The older form, with no align-content: flexFlow(height, row, null). */
	public static String flexFlow(String height, boolean row) throws Exception {
		return flexFlow(height, row, null);
	}

	/**
	 * row selects "wrap row", otherwise "wrap column". For example, flexFlow("10rem", false,
	 * "center") gives display flex, flex-flow "wrap column", the fixed gap and padding,
	 * align-content center and height 10rem, in that order.
	 */
	public static String flexFlow(String height, boolean row, String alignContent) throws Exception {
		String value = "wrap";
		if (row) {
			value += " row";
		} else {
			value += " column";
		}
		CssBuiler builder = new CssBuiler();
		builder
			.display("flex")
			.addElem(CssConstants.CssProperty.flex_flow, value)
			.gap("0.2rem 1.0rem")
			.padding("0.5rem");
		// A null or empty alignContent or height leaves that property out.
		if (!BcStringUtil.isEmpty(alignContent)) {
			builder.addElem("align-content", alignContent);
		}
		if (!BcStringUtil.isEmpty(height)) {
			builder.height(height);
		}
		return builder.build();
	}
}
