/*
 * Walks the cells of a workbook in sheet, row, column order and hands each one to the subclass's
 * traverse(Cell). Every sheet index is visited, hidden or not, and an exception from the subclass
 * stops the walk at that cell.
 */
package jp.co.talrilia.poi.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * ブックの全セルを、シート順・行順・列順にたどる. 値のあるセル (空のセルは POI が返さない) ごとに traverse(Cell) を呼ぶ.
 */
public abstract class PiexCellTraverser {

	public void traverse(Workbook workbook) throws Exception {
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			for (Row row : sheet) {
				for (Cell cell : row) {
					traverse(cell);
				}
			}
		}
	}

	/**
	 * セル1つを処理する.
	 */
	public abstract void traverse(Cell cell) throws Exception;
}
