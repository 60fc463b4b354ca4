/*
 * Reads a .xlsx fill as RGB with the theme tint applied and packs it through toRgb; no color, or
 * fewer than three bytes, gives null.
 */
package jp.co.talrilia.poi.excel;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * .xlsx (XSSF) のシートをページにする (色は RGB で持つ)。
 */
public class PiexWorkbookToBookXSSF extends PiexWorkbookToBook {

	@Override
	protected Integer getFillRgb(CellStyle style) {
		XSSFColor color = (XSSFColor) style.getFillForegroundColorColor();
		return color == null ? null : toRgb(color.getRGBWithTint());
	}
}
