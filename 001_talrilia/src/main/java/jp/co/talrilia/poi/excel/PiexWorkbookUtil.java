/*
 * Singleton helpers that open a workbook from a file, format a cell the way Excel shows it, and
 * tell the .xlsx form from the others.
 */
package jp.co.talrilia.poi.excel;

import java.io.File;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel のブックを開く。
 */
public class PiexWorkbookUtil {

	private static final PiexWorkbookUtil instance = new PiexWorkbookUtil();

	private PiexWorkbookUtil() {
	}

	public static PiexWorkbookUtil getInstance() {
		return instance;
	}

	/**
	 * ファイルのブックを読み取り専用で開く (.xls も .xlsx も、形式は中身で決まる)。
	 */
	public Workbook createWorkbook(File file) throws Exception {
		// The null password and readOnly true open the file without writing back to it; the format
		// is chosen from the file's contents, not its name.
		return WorkbookFactory.create(file, null, true);
	}

	/**
	 * セルの値を Excel の表示どおりの文字列にする (数値・日付は書式付き、数式はキャッシュされた結果). 空のセルは "".
	 */
	public String getCellValueAsString(Cell cell) {
		// A formatter is built on each call, so no formatter state is shared between callers of
		// the singleton.
		DataFormatter formatter = new DataFormatter();
		formatter.setUseCachedValuesForFormulaCells(true);
		return formatter.formatCellValue(cell);
	}

	/** 2007 以降の形式 (.xlsx、XSSF) のブックか */
	public static boolean is2007(Workbook workbook) {
		// Only an XSSFWorkbook gives true; every other Workbook type gives false.
		return workbook instanceof XSSFWorkbook;
	}
}
