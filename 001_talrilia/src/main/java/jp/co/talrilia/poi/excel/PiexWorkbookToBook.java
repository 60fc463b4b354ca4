/*
 * Lays out the used cells of a spreadsheet as one page of rectangles with text, fill and outline
 * color. toPageWriter runs toPage over each visible sheet; toPage derives column edges from sheet
 * widths, shrinks to the page width, then places one shape per cell or merged block row by row
 * until the page height is used. setCell copies value, font, alignment, fill and borders into each
 * shape, and the subclass picked by createConverter reads the fill color in its format's way.
 */
package jp.co.talrilia.poi.excel;

import java.awt.print.PageFormat;

import javax.print.attribute.standard.MediaSize;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;

/**
 * Excel のシートをページにする: A4 (シートの印刷設定が横なら横向き) に、使っている範囲のセルを枠と文字で置く。
 * 範囲がページの幅より広ければ幅に合わせて縮め、ページに入るところまで置く。色の読み方は形式ごとのサブクラス。
 */
public abstract class PiexWorkbookToBook extends BcLoggableObject {

	/** 余白 (ポイント) */
	static final float MARGIN = 36;

	/** 置く列の上限 */
	static final int COLUMN_MAX = 64;

	/** 罫線が無いセルの区切りの色 (グリッド線) */
	static final int GRID_RGB = 0xD9D9D9;

	/** セルの値を表示の形にする (数式はキャッシュされた結果) */
	protected final DataFormatter dataFormatter = new DataFormatter();

	protected PiexWorkbookToBook() {
		// Formula cells then show their last saved result, so no formula evaluation happens during
		// layout.
		dataFormatter.setUseCachedValuesForFormulaCells(true);
	}

	/** 形式に合った変換 (.xlsx は XSSF、それ以外は HSSF) */
	public static PiexWorkbookToBook createConverter(Workbook workbook) {
		// Only an XSSFWorkbook gets the XSSF converter; every other Workbook gets the HSSF one.
		if (PiexWorkbookUtil.is2007(workbook)) {
			return new PiexWorkbookToBookXSSF();
		}
		return new PiexWorkbookToBookHSSF();
	}

	/** 隠していないシートを順にページにして本に加える */
	public void toPageWriter(Workbook workbook, DcmBook book) throws Exception {
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			// Both hidden states are skipped, so the book gets one page per visible sheet, in
			// sheet order.
			if (workbook.isSheetHidden(i) || workbook.isSheetVeryHidden(i)) {
				continue;
			}
			book.addPage(toPage(workbook.getSheetAt(i)));
		}
	}

	/** シートを 1 ページにする */
	public DcmPage toPage(Sheet sheet) throws Exception {
		int orientation = sheet.getPrintSetup().getLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
		DcmPage page = new DcmPage(MediaSize.ISO.A4, orientation);
		PageFormat pageFormat = page.getPageFormat();
		// The drawable area is the page less MARGIN on both sides, 72 points off each dimension.
		float areaWidth = (float) pageFormat.getWidth() - MARGIN * 2;
		float areaHeight = (float) pageFormat.getHeight() - MARGIN * 2;

		int firstRow = sheet.getFirstRowNum();
		int lastRow = sheet.getLastRowNum();
		int lastColumn = 0;
		// getLastCellNum is one past the last cell index, so lastColumn ends as a column count: 5
		// when the widest row ends at column E (index 4).
		for (int r = firstRow; r <= lastRow; r++) {
			Row row = sheet.getRow(r);
			if (row != null && row.getLastCellNum() > lastColumn) {
				lastColumn = row.getLastCellNum();
			}
		}
		// Columns past COLUMN_MAX (64) are not placed; a sheet with no cells returns a blank page.
		lastColumn = Math.min(lastColumn, COLUMN_MAX);
		if (lastColumn == 0) {
			return page;
		}
		// 列の左端 (ポイント、列幅のピクセルは 96dpi)
		float[] columnX = new float[lastColumn + 1];
		for (int c = 0; c < lastColumn; c++) {
			// Widths come in 96-dpi pixels and are turned into points, so a 64-pixel column is 48
			// points; columnX[c] is the left edge of column c and columnX[lastColumn] is the total
			// width.
			columnX[c + 1] = columnX[c] + sheet.getColumnWidthInPixels(c) * 72f / 96f;
		}
		// Scale only shrinks: 1046 points of columns in a 523-point area gives 0.5, and a narrower
		// sheet keeps 1. If every column is zero wide, the division gives infinity and min keeps
		// 1.
		float scale = Math.min(1f, areaWidth / columnX[lastColumn]);

		float y = 0;
		for (int r = Math.max(firstRow, 0); r <= lastRow; r++) {
			Row row = sheet.getRow(r);
			// A missing row still takes the default height, so gaps in the sheet stay as gaps on
			// the page.
			float rowHeight = row == null ? sheet.getDefaultRowHeightInPoints() : row.getHeightInPoints();
			// The test uses the scaled height; the first row that would pass the bottom ends the
			// loop, and no later rows go on this page.
			if ((y + rowHeight) * scale > areaHeight) {
				break;
			}
			for (int c = 0; c < lastColumn; c++) {
				float width = columnX[c + 1] - columnX[c];
				float height = rowHeight;
				CellRangeAddress merged = getMergedRegion(sheet, r, c);
				if (merged != null) {
					// Cells inside a merged block other than its top-left one are skipped, so the
					// block draws as one shape.
					if (merged.getFirstRow() != r || merged.getFirstColumn() != c) {
						continue;
					}
					// The block's right edge is clipped to lastColumn, so a block running past
					// COLUMN_MAX stays inside columnX.
					width = columnX[Math.min(merged.getLastColumn() + 1, lastColumn)] - columnX[c];
					// The block's height adds the heights of its lower rows, using the default
					// height for missing ones.
					for (int mr = r + 1; mr <= merged.getLastRow(); mr++) {
						Row mergedRow = sheet.getRow(mr);
						height += mergedRow == null ? sheet.getDefaultRowHeightInPoints() : mergedRow.getHeightInPoints();
					}
				}
				Cell cell = row == null ? null : row.getCell(c);
				// Positions and sizes are scaled, then offset by MARGIN: at scale 0.5 with
				// columnX[c] = 100 and y = 40 the shape lands at (86, 56).
				DcmPage.Shape shape = new DcmPage.Shape(MARGIN + columnX[c] * scale, MARGIN + y * scale, width * scale, height * scale);
				// Each shape starts with the grid color, so empty cells still show a grid; setCell
				// turns it black when the cell has borders.
				shape.lineRgb = GRID_RGB;
				if (cell != null) {
					setCell(shape, sheet.getWorkbook(), cell, scale);
				}
				page.addShape(shape);
			}
			y += rowHeight;
		}
		return page;
	}

	/** セルの値、文字の大きさと太さ、寄せ、塗り、罫線を図形に入れる */
	protected void setCell(DcmPage.Shape shape, Workbook workbook, Cell cell, float scale) {
		CellStyle style = cell.getCellStyle();
		String text = dataFormatter.formatCellValue(cell);
		// Empty formatted text becomes null, so the shape carries no text.
		shape.text = text.isEmpty() ? null : text;
		Font font = workbook.getFontAt(style.getFontIndex());
		// The font size scales with the layout: 11 points at scale 0.5 gives 5.5.
		shape.fontSize = font.getFontHeightInPoints() * scale;
		shape.bold = font.getBold();
		if (style.getAlignment() == HorizontalAlignment.CENTER) {
			shape.align = DcmPage.Shape.Align.center;
		} else if (style.getAlignment() == HorizontalAlignment.RIGHT
				|| (style.getAlignment() == HorizontalAlignment.GENERAL && cell.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC)) {
			shape.align = DcmPage.Shape.Align.right;
		}
		// Only solid fills are read; patterned fills leave fillRgb unset.
		if (style.getFillPattern() == FillPatternType.SOLID_FOREGROUND) {
			shape.fillRgb = getFillRgb(style);
		}
		if (style.getBorderTop() != BorderStyle.NONE || style.getBorderBottom() != BorderStyle.NONE
				|| style.getBorderLeft() != BorderStyle.NONE || style.getBorderRight() != BorderStyle.NONE) {
			// A border on any one side makes the whole outline black; per-side styles and colors
			// are not kept.
			shape.lineRgb = 0x000000;
		}
	}

	/** セルの塗りの色 (RGB、読めなければ null) */
	protected abstract Integer getFillRgb(CellStyle style);

	/** セルを含む結合範囲 (無ければ null) */
	static CellRangeAddress getMergedRegion(Sheet sheet, int row, int column) {
		// Returns the first region that contains the cell, scanning all merged regions on each
		// call.
		for (CellRangeAddress region : sheet.getMergedRegions()) {
			if (region.isInRange(row, column)) {
				return region;
			}
		}
		return null;
	}

	/** RGB のバイト列を整数にする (null は null) */
	static Integer toRgb(byte[] rgb) {
		if (rgb == null || rgb.length < 3) {
			return null;
		}
		// Masking with 0xFF turns signed bytes into 0 to 255, so bytes {-1, 0, -128} give
		// 0xFF0080; only the first three bytes are used.
		return ((rgb[0] & 0xFF) << 16) | ((rgb[1] & 0xFF) << 8) | (rgb[2] & 0xFF);
	}
}
