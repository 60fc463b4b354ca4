/*
 * Checks that converting a sheet to a page shows a formula cell by its stored result, not by its
 * formula text. The test writes a one-row workbook with POI and evaluates the formula so that the
 * file holds the value 5. It then reopens the file through PiexWorkbookUtil and compares, in
 * order, the text of the page's shapes.
 */
package jp.co.talrilia.poi.excel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.doc.DcmPage;

class PiexWorkbookToBookTest {

	@Test
	void formulaCellShowsItsResult(@TempDir Path dir) throws Exception {
		File file = dir.resolve("sum.xlsx").toFile();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Row row = workbook.createSheet("S1").createRow(0);
			row.createCell(0).setCellValue(2);
			row.createCell(1).setCellValue(3);
			// A1+B1 over the values 2 and 3 gives 5, the third text expected after conversion.
			row.createCell(2).setCellFormula("A1+B1");
			// saved with its result, as Excel saves it
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			workbook.write(out);
		}
		try (Workbook workbook = PiexWorkbookUtil.getInstance().createWorkbook(file)) {
			DcmPage page = PiexWorkbookToBook.createConverter(workbook).toPage(workbook.getSheetAt(0));
			List<String> texts = page.getShapeList().stream().map(shape -> shape.text).collect(Collectors.toList());
			assertEquals(List.of("2", "3", "5"), texts);
		}
	}
}
