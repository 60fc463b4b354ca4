/*
 * Tests TbcpCsvComparator end to end on small CSV files written into a fresh temporary folder that
 * setUp makes the application directory. Every test goes through compare(), which takes a new
 * condition from TbcpUtil, sets its workbook, csv and comment flags, and runs compare(f1, f2) on a
 * Recorder. The Recorder lets the real writers run, then keeps the workbook files, the result CSV
 * file and the difference map it was given, so a test can check both the map and the written
 * output. Rows have to be matched by their content, because a deleted row comes before a changed
 * one.
 */
package jp.co.talrilia.module.tbcp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcDifference;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TbcpCsvComparator: 行の対応(同じ行、変更された行、削除と追加)と、結果のCSVとブック.
 */
class TbcpCsvComparatorTest {

	@TempDir
	Path tmp;

	/**
	 * setUp rewrites both files before each test; exportDir is the folder where the result CSV is
	 * expected to appear.
	 */
	File file1, file2, exportDir;

	/** 書いたファイルと差異を記録する(画面のタスクと同じ形) */
	class Recorder extends TbcpCsvComparator {
		/**
		 * One entry per writeWorkbook call, in call order; the workbook test expects the book for
		 * file1 at index 0.
		 */
		List<File> workbooks = new ArrayList<>();
		/**
		 * Stays null when createResultCsv is never called, which is how the tests see that CSV
		 * output was not chosen.
		 */
		File csv;
		Map<String, BcDifference> diffMap;

		@Override
		protected void writeWorkbook(XSSFWorkbook workbook, File destFile) throws Exception {
			// The super call runs first, so a file is recorded only after it has been written; if
			// writing throws, nothing is recorded.
			super.writeWorkbook(workbook, destFile);
			workbooks.add(destFile);
		}

		@Override
		protected void createResultCsv(Map<String, BcDifference> diffMap, File destFile) throws Exception {
			super.createResultCsv(diffMap, destFile);
			// The tests compare values().toString() of this map, so its iteration order is part of
			// what they check.
			this.diffMap = diffMap;
			csv = destFile;
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		AfbApplication.getInstance().setAppDirectry(tmp.toFile());
		exportDir = tmp.resolve("export").toFile();
		// Bob を削除、Carol の note を変更、Eve を追加 (削除は変更の前: 位置だけで対応させると誤る)
		file1 = write("a.csv", "id,name,note\n1,Alice,\"Tokyo, Japan\"\n2,Bob,\"a \"\"quoted\"\" word\"\n3,Carol,x\n4,Dave,y\n");
		// CRLF line ends here against LF in file1, and quoted against unquoted values, must not
		// count as differences on their own.
		file2 = write("b.csv", "id,name,note\r\n1,Alice,\"Tokyo, Japan\"\r\n3,Carol,\"x, changed\"\r\n4,Dave,y,\r\n5,Eve,\"Osaka, Japan\"\r\n");
	}

	private File write(String name, String text) throws Exception {
		// Writes UTF-8 into the temporary folder and replaces any earlier file of the same name.
		return Files.writeString(tmp.resolve(name), text, StandardCharsets.UTF_8).toFile();
	}

	private Recorder compare(boolean workbook, boolean csv, File f1, File f2) throws Exception {
		Recorder comparator = new Recorder();
		comparator.condition = TbcpUtil.createCondition();
		comparator.condition.workbook = workbook;
		comparator.condition.csv = csv;
		// Always on, so the workbook test finds cell comments.
		comparator.condition.comment = true;
		comparator.compare(f1, f2);
		return comparator;
	}

	@Test
	void findsChangedCellDeletedAndAddedRowsAndWritesTheResultCsv() throws Exception {
		Recorder comparator = compare(false, true, file1, file2);

		// 行は0始まり、片方に無い行は -1、列 -1 は行全体 ("4,Dave,y," の末尾の空の値は差異ではない)
		assertEquals("[(2/-1,-1) 2,Bob,\"a \"\"quoted\"\" word\" -> null,"
			+ " (3/2,2) x -> x, changed,"
			+ " (-1/4,-1) null -> 5,Eve,\"Osaka, Japan\"]", comparator.diffMap.values().toString());
		assertTrue(comparator.workbooks.isEmpty());

		assertEquals(exportDir.getCanonicalFile(), comparator.csv.getParentFile().getCanonicalFile());
		BcTableModel result = BcCsvToTable.getInstance().csvToTable(comparator.csv, 1);
		assertEquals(3, result.getRowCount());
		// Rows and columns in the result CSV are one-based; for example Bob's map row 2 is written
		// as File1 Row 3, and Carol's (3/2,2) becomes rows 4 and 3 and column 3 in the next check.
		assertEquals(List.of("1", "Deleted", "3"), result.getRow(0).subList(0, 3));
		// A deleted row's whole line goes into File1 Value (column 5), an added row's into File2
		// Value (column 6).
		assertEquals("2,Bob,\"a \"\"quoted\"\" word\"", result.getValueAt(0, 5));
		assertEquals(List.of("2", "Changed", "4", "3", "3", "x", "x, changed"), result.getRow(1));
		assertEquals(List.of("3", "Added"), result.getRow(2).subList(0, 2));
		assertEquals("5", result.getValueAt(2, 3));
		assertEquals("5,Eve,\"Osaka, Japan\"", result.getValueAt(2, 6));
	}

	@Test
	void workbooksMarkTheDifferencesWithComments() throws Exception {
		Recorder comparator = compare(true, false, file1, file2);
		assertEquals(2, comparator.workbooks.size());
		assertNull(comparator.csv);

		try (XSSFWorkbook book1 = new XSSFWorkbook(comparator.workbooks.get(0));
			XSSFWorkbook book2 = new XSSFWorkbook(comparator.workbooks.get(1))) {
			Sheet sheet1 = book1.getSheetAt(0), sheet2 = book2.getSheetAt(0);
			assertEquals("a.csv", sheet1.getSheetName());
			// 同じセルは色もコメントも無い
			Cell same = sheet1.getRow(1).getCell(2);
			assertEquals("Tokyo, Japan", same.getStringCellValue());
			assertEquals(IndexedColors.AUTOMATIC.getIndex(), same.getCellStyle().getFillForegroundColor());
			assertNull(same.getCellComment());
			// 変更されたセル: 黄色、コメントは相手の値
			assertCell(sheet1, 3, 2, "x", IndexedColors.YELLOW, "b.csv: x, changed");
			assertCell(sheet2, 2, 2, "x, changed", IndexedColors.YELLOW, "a.csv: x");
			// 削除された行(ファイル1だけ)と追加された行(ファイル2だけ)
			assertCell(sheet1, 2, 0, "2", IndexedColors.ROSE, "Not in b.csv");
			assertCell(sheet1, 2, 2, "a \"quoted\" word", IndexedColors.ROSE, null);
			assertCell(sheet2, 4, 2, "Osaka, Japan", IndexedColors.LIGHT_GREEN, null);
			assertEquals("Not in a.csv", sheet2.getRow(4).getCell(0).getCellComment().getString().getString());
		}
	}

	/**
	 * Passing null for comment requires that the cell has no comment.
	 */
	private static void assertCell(Sheet sheet, int row, int column, String value, IndexedColors color, String comment) {
		Cell cell = sheet.getRow(row).getCell(column);
		assertEquals(value, cell.getStringCellValue());
		assertEquals(color.getIndex(), cell.getCellStyle().getFillForegroundColor());
		assertEquals(comment, cell.getCellComment() == null ? null : cell.getCellComment().getString().getString());
	}

	@Test
	void equalFilesMissingFileAndNoOutput() throws Exception {
		File copy = write("copy.csv", "id,name,note\r\n1,Alice,Tokyo\r\n");
		// Different line ends, and a quoted against an unquoted "Tokyo", still count as equal, so
		// the result CSV holds only its header line.
		Recorder comparator = compare(false, true, copy, write("same.csv", "id,name,note\n1,Alice,\"Tokyo\"\n"));
		assertTrue(comparator.diffMap.isEmpty());
		assertArrayEquals(new String[] { "No.,Difference,File1 Row,File2 Row,Column,File1 Value,File2 Value" },
			Files.readAllLines(comparator.csv.toPath()).toArray());

		// 出力を選ばなければ何も書かない
		comparator = compare(false, false, file1, file2);
		assertNull(comparator.csv);
		assertTrue(comparator.workbooks.isEmpty());

		// 無いファイルは例外 (サーバーモードはエラー終了)
		File missing = tmp.resolve("missing.csv").toFile();
		// Throws even though both outputs are on.
		assertThrows(FileNotFoundException.class, () -> compare(true, true, file1, missing));
		// The comparator does not create the missing file.
		assertFalse(missing.exists());
	}
}
