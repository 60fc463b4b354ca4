/*
 * Writes a table to a CSV file in the condition's charset: an optional line of header values, then
 * one line per row. The given column model decides which columns appear and in what order, and
 * each value is read at its column's model index, not at its position.
 */
package jp.co.talrilia.poi;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.poi.excel.PiexExportCondition;

/**
 * 表 (BcTableModel) を CSV ファイルに書く。カラムはカラムモデルの順、値はそのモデルインデックスの値。
 */
public class PoiCsvWriter4Table {

	/**
	 * 表を CSV ファイルに書く。無いフォルダは作り、ファイルがあれば上書きする。
	 *
	 * @param exportCondition 書き出し条件
	 * @param tableColumnModel 書くカラム
	 * @param tableModel 表
	 * @param destFile 書くファイル
	 * @throws Exception 例外
	 */
	public void writeTable(PiexExportCondition exportCondition, BcTableColumnModel tableColumnModel, BcTableModel tableModel, File destFile) throws Exception {
		// Creates any missing parent folders before the file is opened.
		BcFileUtil.makeParent(destFile);
		// newBufferedWriter without options creates the file or truncates an existing one. The
		// writer is closed even if a row fails, which leaves a partly written file.
		try (BufferedWriter writer = Files.newBufferedWriter(destFile.toPath(), exportCondition.charset)) {
			if (exportCondition.header) {
				List<Object> headers = new ArrayList<>();
				for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
					headers.add(tableColumnModel.getColumn(i).getHeaderValue());
				}
				writer.write(BcCsvUtil.toCsv(headers));
				// newLine uses the platform line separator, so the ending depends on the operating
				// system.
				writer.newLine();
			}
			for (int rowIndex = 0; rowIndex < tableModel.getRowCount(); rowIndex++) {
				// Positions 0 to rowCount-1 are mapped by toRowId, so rows are written in the
				// order that mapping gives.
				int rowId = tableModel.toRowId(rowIndex);
				List<Object> values = new ArrayList<>();
				for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
					BcTableColumn column = tableColumnModel.getColumn(i);
					// The model index picks the value. For example, a column at position 0 with
					// model index 3 writes the row's fourth value first.
					values.add(tableModel.getValueAt(rowId, column.getModelIndex()));
				}
				writer.write(BcCsvUtil.toCsv(values));
				writer.newLine();
			}
		}
	}
}
