/*
 * Gets a converter for the workbook from PiexWorkbookToBook and lets it add the workbook's pages
 * to the given book, whether in memory or file-backed.
 */
package jp.co.talrilia.doc.poi;

import org.apache.poi.ss.usermodel.Workbook;

import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.poi.excel.PiexWorkbookToBook;

/**
 * Excel のブックをページの本にする (各シートを 1 ページに、PiexWorkbookToBook)。
 */
public class DcfExcel2Book {

	/** ブックの各シートのページを本に加える */
	public void convToDcfBook(Workbook workbook, DcmBook book) throws Exception {
		PiexWorkbookToBook.createConverter(workbook).toPageWriter(workbook, book);
	}
}
