/*
 * Extracts the text of a binary PowerPoint slide show into the entity's text02 field. parse checks
 * that the file exists, calls parse_L2 and stamps thumbnailTimestamp, or it logs a warning and
 * stamps missingTimestamp when the file is absent. parse_L2 opens the show with POI's HSLF
 * classes, walks every shape on every slide in order and appends the text of text shapes to one
 * buffer.
 */
package jp.co.talrilia.module.xfil.parser;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.doc.poi.DcfExcel2Book;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.sl.usermodel.TextBox;

/**
 * 
 * PowerPointからテキストデータを抽出する。
 */
public class XfilMsPowerPointParser extends XfilFileParser {
	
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
		// An exception from parse_L2 propagates before any timestamp is set.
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
	 * 全スライドのテキストを抽出する。
	 */
	protected void parse_L2(XfilUriEntity entity, File file) throws Exception {
		
		// The show is closed in the finally block even when reading the slides fails.
		HSLFSlideShow ppt = new HSLFSlideShow(new FileInputStream(file));
		try {
		
		StringBuilder sb = new StringBuilder();
		List<HSLFSlide> slideList = ppt.getSlides();
		BcLogUtil.debug("slideList.size()="+slideList.size());
		for (int i = 0; i < slideList.size(); i++) {
			HSLFSlide slide = slideList.get(i);
			List<HSLFShape> shapeList = slide.getShapes();
			BcLogUtil.debug("shapeList.size()="+shapeList.size());
			for (int j = 0; j < shapeList.size(); j++) {
				HSLFShape shape = shapeList.get(j);
				BcLogUtil.debug("shape="+shape);
				// HSLFTextShape is tested first, so the TextBox branch handles only text boxes of
				// another type. Shapes that match neither type add nothing.
				if (shape instanceof HSLFTextShape){
					HSLFTextShape textShape = (HSLFTextShape) shape;
					BcStringUtil.append(sb, textShape.getText());
				}else if (shape instanceof TextBox){
					TextBox textBox = (TextBox) shape;
					BcStringUtil.append(sb, textBox.getText());
				}
			}
		}
		
		// A show with no text shapes leaves an empty string here.
		entity.text02 = sb.toString();
		
		BcLogUtil.debug("uriEntity.text02=" + entity.text02);
		
		} finally {
			ppt.close();
		}
	}

}
