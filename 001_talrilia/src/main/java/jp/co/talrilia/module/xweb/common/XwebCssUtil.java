package jp.co.talrilia.module.xweb.common;

/**
 * Web 画面のスタイル（style 属性の値）を作る.
 */
public final class XwebCssUtil {

	private XwebCssUtil() {
	}

	/**
	 * 背景色の宣言.
	 *
	 * @param colorCode 色（"#3f51b5" など CSS の色の値）
	 * @return "background-color: 色;"
	 */
	public static String background_color(String colorCode) {
		return "background-color: " + colorCode + ";";
	}
}
