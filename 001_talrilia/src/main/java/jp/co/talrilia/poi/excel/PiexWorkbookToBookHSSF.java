/*
 * Reads a .xls fill from the palette color POI resolves for the style and packs its 0 to 255 red,
 * green and blue into one int: (255, 192, 0) gives 0xFFC000.
 */
package jp.co.talrilia.poi.excel;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * .xls (HSSF) のシートをページにする (色はパレットの番号で持つ)。
 */
public class PiexWorkbookToBookHSSF extends PiexWorkbookToBook {

	@Override
	protected Integer getFillRgb(CellStyle style) {
		HSSFColor color = (HSSFColor) style.getFillForegroundColorColor();
		if (color == null) {
			return null;
		}
		short[] triplet = color.getTriplet();
		return (triplet[0] << 16) | (triplet[1] << 8) | triplet[2];
	}
}
