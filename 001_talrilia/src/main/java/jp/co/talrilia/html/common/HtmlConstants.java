package jp.co.talrilia.html.common;

/**
 * HTML の定数
 */
public final class HtmlConstants {

	private HtmlConstants() {
	}

	/**
	 * HtmlBuilder が書くタグ。タグ名は定数名そのもの。
	 */
	public enum HtmlTag {
		a, br, button, datalist, dialog, div, form, h1, h2, h3, h4, h5, h6, hr, i, img, input, label, li, option, p,
		script, select, span, table, td, textarea, tr, ul, video;
	}

	/**
	 * input 要素の type 属性。type の値は定数名そのもの。
	 */
	public enum HtmlInputType {
		text, search, date;
	}

	/**
	 * button 要素の type 属性。button はフォームを送信しない。
	 */
	public enum HtmlButtonType {
		button;
	}

	/**
	 * 水平方向の寄せ（CSS の text-align の値は定数名そのもの）
	 */
	public enum HtmlAlign {
		center;
	}

	/**
	 * a 要素の target 属性
	 */
	public enum FrameTarget {
		_blank;
	}

	/**
	 * 色名とカラーコード
	 */
	public enum HtmlColor {
		gray("#808080"),
		tomato("#ff6347");

		public final String code;

		HtmlColor(String code) {
			this.code = code;
		}
	}

	/**
	 * 文字参照
	 */
	public enum HtmlSpecialCharacter {
		space("&nbsp;");

		public final String value;

		HtmlSpecialCharacter(String value) {
			this.value = value;
		}
	}
}
