/*
 * Extracts the text of a Publisher file into the entity's text02 field with POI's
 * PublisherTextExtractor. parse runs parse_L2 and stamps thumbnailTimestamp when the file exists,
 * or it logs a warning and stamps missingTimestamp when it does not.
 */
package jp.co.talrilia.module.xfil.parser;

import java.io.File;
import java.io.FileInputStream;

import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.doc.poi.DcfExcel2Book;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

import org.apache.poi.hpbf.extractor.PublisherTextExtractor;

/**
 * 
 * Publisherからテキストデータを抽出する。
 */
public class XfilMsPublisherParser extends XfilFileParser {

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
		// Any exception from parse_L2 reaches the caller with no timestamp set.
		if (file.exists()) {
			parse_L2(entity, file);
			
			// The time is stamped only after text extraction succeeds.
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
	 * テキストを抽出する。
	 */
	protected void parse_L2(XfilUriEntity entity, File file) throws Exception {
		
		FileInputStream in = new FileInputStream(file);
		// The nested finally blocks close the extractor and then the stream, even when getText
		// throws.
		try {
			PublisherTextExtractor extractor = new PublisherTextExtractor(in);
			try {
				entity.text02 = extractor.getText();
				BcLogUtil.debug("uriEntity.text02=" + entity.text02);
			} finally {
				extractor.close();
			}
		} finally {
			in.close();
		}
	}

}
