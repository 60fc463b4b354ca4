/*
 * Extracts the text of a Word document into the entity's text02 field and picks the POI reader by
 * file extension. parse runs parse_L2 and stamps thumbnailTimestamp when the file exists, or it
 * logs a warning and stamps missingTimestamp when the file is absent. parse_L2 sends docx files to
 * parseWord2007, which opens the OOXML package with XWPF. It sends doc files to parseWord2003,
 * which reads them with HWPF.
 */
package jp.co.talrilia.module.xfil.parser;

import java.io.File;
import java.io.FileInputStream;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.doc.poi.DcfExcel2Book;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.poi.PoiConstants;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 
 * Wordからテキストデータを抽出する。
 */
public class XfilMsWordParser extends XfilFileParser {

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
		if (file.exists()) {
			parse_L2(entity, file);
			
			entity.thumbnailTimestamp = BcTimeUtil.createCalendar();
		} else {
			BcLogUtil.warning("Not found file:"+file.getPath());
			
			entity.missingTimestamp = BcTimeUtil.createCalendar();
		}
	}
	
	//========================================
	// Method(protected)
	//========================================
	
	/**
	 * 拡張子(docx/doc)に応じてテキストを抽出する。
	 */
	protected void parse_L2(XfilUriEntity entity, File file) throws Exception {
		
		// The extension is compared without regard to case, so report.DOCX goes to parseWord2007
		// just as report.docx does.
		String extention = BcFileUtil.getExtention(file);
		if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.docx.name(), extention)) {
			parseWord2007(entity, file);
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.doc.name(), extention)) {
			parseWord2003(entity, file);
		} else {
			// Any other extension, such as rtf, throws here, so parse ends without setting a
			// timestamp.
			throw new Exception("extention="+extention);
		}
	}	

	protected void parseWord2007(XfilUriEntity entity, File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		XWPFDocument xwpfDocument = new XWPFDocument(OPCPackage.open(fis));
		XWPFWordExtractor wordExtractor = new XWPFWordExtractor(xwpfDocument);
		entity.text02 = wordExtractor.getText();
		BcLogUtil.debug("uriEntity.text02=" + entity.text02);
		// The extractor is closed before the document it wraps.
		wordExtractor.close();
		xwpfDocument.close();		
	}

	protected void parseWord2003(XfilUriEntity entity, File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		HWPFDocument document = new HWPFDocument(fis);
		WordExtractor wordExtractor = new WordExtractor(document);
		// Same steps as parseWord2007, except that the HWPF document is read straight from the
		// stream instead of through an OPC package.
		entity.text02 = wordExtractor.getText();
		BcLogUtil.debug("uriEntity.text02=" + entity.text02);
		wordExtractor.close();
		document.close();		
	}

}
