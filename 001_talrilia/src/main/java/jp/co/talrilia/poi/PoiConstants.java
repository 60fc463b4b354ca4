package jp.co.talrilia.poi;

/**
 * Office 文書の定数。
 */
public final class PoiConstants {

	private PoiConstants() {
	}

	/** Office 文書の拡張子 */
	public enum Extention {
		xls, xlsx, doc, docx, ppt, pptx, pub, vsd,
	}
}
