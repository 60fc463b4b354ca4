/*
 * Reads an Excel workbook, stores its text in the entity and writes one JPEG thumbnail per page
 * into the entity's thumbnail directory. parse checks that the file exists, runs parse_L2 and then
 * stamps thumbnailTimestamp; a missing file gets only a warning and missingTimestamp. parse_L2
 * extracts text through POI and converts the workbook into a DcmBook with the shared excel2Book
 * converter. It renders each page with the shared shapeRenderer and records the written file names
 * as CSV in thumbnailFiles.
 */
package jp.co.talrilia.module.xfil.parser;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.doc.poi.DcfExcel2Book;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.doc.util.DcrBookUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.poi.excel.PiexWorkbookUtil;

import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 
 * Excelからサムネイル画像やテキストデータなどを抽出する。
 */
public class XfilMsExcelParser extends XfilFileParser {
	
	//========================================
	// Field
	//========================================
	DcfExcel2Book excel2Book = new DcfExcel2Book();
	
	DcrPageRenderer shapeRenderer = new DcrPageRenderer();
	
	//========================================
	// Method(public)
	//========================================
	
	/**
	 * ファイルを解析し、結果をエンティティにセットする。
	 */
	public void parse(XfilUriEntity entity, File file) throws Exception {
		// If parse_L2 throws, neither timestamp is set and the exception reaches the caller.
		if (file.exists()) {
			parse_L2(entity, file);

			entity.thumbnailTimestamp = BcTimeUtil.createCalendar();
		} else {
			BcLogUtil.warning("Not found file:" + file.getPath());

			entity.missingTimestamp = BcTimeUtil.createCalendar();
		}
	}
	
	//========================================
	// Method(protected)
	//========================================
	
	/**
	 * テキストを抽出し、各ページのサムネイル画像を出力する。
	 */
	protected void parse_L2(XfilUriEntity entity, File file) throws Exception {
		Workbook workbook = PiexWorkbookUtil.getInstance().createWorkbook(file);

		try {
			// The cast accepts only XSSF workbooks. Any other kind throws ClassCastException here,
			// which closes the workbook and is rethrown.
			XSSFWorkbook xssWorkbook = (XSSFWorkbook) workbook;
			XSSFExcelExtractor xssfExcelExtractor = new XSSFExcelExtractor(xssWorkbook);
			entity.text02 = xssfExcelExtractor.getText();
			xssfExcelExtractor.close();
		} catch (Exception e) {
			workbook.close();
			throw e;
		}

		DcmBook dcfBook = new DcmBook();
		excel2Book.convToDcfBook(workbook, dcfBook);

		BcLogUtil.debug("#2:dcfBook.getPageCount()=" + dcfBook.getPageCount());

		List<String> fileNameList = new ArrayList<String>();
		// Page indexes start at 0, so the first page is named with the number from
		// createNumStr(1).
		for (int i = 0; i < dcfBook.getPageCount(); i++) {
			DcmPage dcfPage = dcfBook.getPage(i);

			BcLogUtil.debug("#3-1");

			BufferedImage image = DcrBookUtil.createBufferedImage(dcfPage.getPageFormat(), XfilConstants.thumbnailResolution.width);

			// The image width and the dpi both come from the thumbnail width, so each page is
			// scaled to that width. Only the transform at index 1 of the returned array is used.
			int dpi = DcrBookUtil.calcDpi(dcfPage.getMediaSize(), dcfPage.getPageFormat(), XfilConstants.thumbnailResolution.width);

			Object[] result = DcrBookUtil.createAffineTransform(dcfPage.getMediaSize(), dcfPage.getPageFormat(), dpi);
			AffineTransform af = (AffineTransform) result[1];

			image = DcrBookUtil.createImage(dcfPage, image, af, shapeRenderer);

			BcLogUtil.debug("#3-2");

			// The page number keeps the file names of the pages apart.
			String extention = AwtImageUtil.ImageFileType.JPG.extentions[0];

			String fileName = XfilUtil.createFileName(XfilUtil.createNumStr(i + 1), image.getWidth(), image.getHeight(), entity.id, extention,
					file.getName());

			File dir = XfilUtil.getThumbnailDir(entity.id);

			File destFile = new File(dir, fileName);
			BcLogUtil.debug("destFile=" + destFile.getPath());
			
			// Deleting first lets a rerun replace an earlier thumbnail with the same name.
			// makeParent makes sure the entity's directory is in place before the write.
			BcFileUtil.deleteIfExists(destFile);
			BcFileUtil.makeParent(destFile);

			float compressionQuality = 0.75f;
			AwtImageUtil.outputImageJpg(image, destFile, compressionQuality);

			fileNameList.add(fileName);
		}

		// Names are joined in page order. A book with no pages yields the CSV of an empty list.
		entity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);

		BcLogUtil.debug("#3");
	}

}
