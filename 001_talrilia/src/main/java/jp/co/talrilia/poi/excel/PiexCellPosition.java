/*
 * Immutable zero-based sheet, row and column index; toString joins them with colons, so sheet 0,
 * row 2, column 5 prints as 0:2:5.
 */
package jp.co.talrilia.poi.excel;

/**
 * ブックの中のセルの位置 (シート番号、行番号、列番号. いずれも 0 から).
 */
public class PiexCellPosition {

	public final int sheetIndex;

	public final int rowIndex;

	public final int columnIndex;

	public PiexCellPosition(int sheetIndex, int rowIndex, int columnIndex) {
		this.sheetIndex = sheetIndex;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}

	@Override
	public String toString() {
		return sheetIndex + ":" + rowIndex + ":" + columnIndex;
	}
}
