/*
 * Static helper that cannot be instantiated and creates export conditions holding the defaults:
 * UTF-8 and a header line.
 */
package jp.co.talrilia.poi;

import jp.co.talrilia.poi.excel.PiexExportCondition;

/**
 * 表の書き出しの共通処理。
 */
public final class PoiUtil {

	private PoiUtil() {
	}

	/**
	 * @return 標準の書き出し条件 (UTF-8、見出しあり)
	 */
	public static PiexExportCondition createExportCondition() {
		return new PiexExportCondition();
	}
}
