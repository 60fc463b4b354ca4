/*
 * Extracts a Word document's text into the entity's text01 field and, on a separate path, renders
 * its pages as JPEG thumbnails. handle reads the file-handling config into configDocument and,
 * when full text is on, calls handle_1, which passes the file to Tika. handle_2 also draws the
 * pages through createImage. There, PiwdUtil builds the document and powdToShape converts it to a
 * DcmBookFile. Each page is then drawn, shrunk and written under the entity's thumbnail directory.
 * parseWord2007 and parseWord2003 extract text with Apache POI, for .docx and .doc files
 * respectively.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.doc.DcmPage;
import jp.co.talrilia.doc.model.DcmBookFile;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.doc.util.DcrBookUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.poi.word.PiwdToShape;
import jp.co.talrilia.poi.word.PiwdUtil;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.tika.Tika;

public class XfilMsWordHandler extends XfilFileHandler {

	/**
	 * Reassigned at the start of every handle call, so it holds the config of the latest call on
	 * this instance.
	 */
	protected XfilConfigDocument	configDocument;
	protected Tika					tika			= new Tika();
	protected PiwdToShape			powdToShape		= new PiwdToShape();

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		// The cast requires getFileHandlingConfig to return an XfilConfigDocument; any other type
		// throws ClassCastException before the file is read.
		configDocument = (XfilConfigDocument) getFileHandlingConfig();
		if (configDocument.fullText) {
			handle_1(uriEntity, path);
		}
		if (configDocument.thumbnail) {
		}
		// The result is true whatever the flags, including when neither step runs.
		return true;
	}

	protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
		// Tika detects the format itself, so this one call covers both .doc and .docx; the text
		// goes through XfilUtil.reformString before it is stored.
		uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
	}

	@SuppressWarnings("unused")
	protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
		// Same text step as handle_1, after which the text is logged and the pages are rendered.
		uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
		getLogger().info("Word:text01=" + uriEntity.text01);
		createImage(uriEntity, path);
	}

	/**
	 * try-with-resources closes the extractor, the document and the stream in reverse order, also
	 * when getText throws; parseWord2003 follows the same pattern for the binary format via HWPF.
	 */
	protected void parseWord2007(XfilUriEntity uriEntity, Path path) throws Exception {
		// Word 2007 ドキュメントを開く
		try (FileInputStream fis = new FileInputStream(path.toFile());
				XWPFDocument xwpfDocument = new XWPFDocument(OPCPackage.open(fis));

				// Word 2007 テキストファイルの抽出
				XWPFWordExtractor wordExtractor = new XWPFWordExtractor(xwpfDocument)) {
			uriEntity.text01 = XfilUtil.reformString(wordExtractor.getText());
		}
	}

	protected void parseWord2003(XfilUriEntity uriEntity, Path path) throws Exception {
		// Word 2003 ドキュメントを開く
		try (FileInputStream fis = new FileInputStream(path.toFile());
				HWPFDocument document = new HWPFDocument(fis);

				// Word 2003 テキストファイルの抽出
				WordExtractor wordExtractor = new WordExtractor(document)) {
			uriEntity.text01 = XfilUtil.reformString(wordExtractor.getText());
		}
	}

	protected void createImage(XfilUriEntity uriEntity, Path path) throws Exception {
		// Word ファイルを表すドキュメントオブジェクトを取得
		Object doc = PiwdUtil.getInstance().createDocument(path.toFile());
		// createDocument returns Object whose concrete class depends on the file, and the log
		// records which one toBook then receives.
		getLogger().debug("doc=" + doc + " class=" + doc.getClass().getName());

		// ドキュメントを DcmBookFile に変換
		DcmBookFile dcmBookFile = new DcmBookFile(BcRuntimeUtil.getUserDir().toPath());
		powdToShape.toBook(doc, dcmBookFile);

		// ページを画像に変換
		double scale = 1;
		double dpiCoefficient = 100;

		// With scale 1 and coefficient 100 this rounds to 100 dpi.
		int dpi = (int) Math.round(dpiCoefficient * scale);

		DcrPageRenderer pageRenderer = new DcrPageRenderer();
		File dir = XfilUtil.getThumbnailDir(uriEntity.id);
		List<String> fileNameList = new ArrayList<>();
		for (int i = 0; i < dcmBookFile.getPageCount(); i++) {
			DcmPage dcmPage = dcmBookFile.getPage(i);
			BufferedImage bufferedImage = DcrBookUtil.createImage(dcmPage, 2, dpi, pageRenderer);
			// Rendering happens at the dpi above, and only then is the image resized to the
			// configured thumbnail resolution.
			bufferedImage = AwtImageUtil.resizeImage(bufferedImage, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height);
			// Page numbers are 1-based, so index 0 gives createNumStr(1); the name uses the
			// resized image's own width and height.
			String fileName = XfilUtil.createFileName(XfilUtil.createNumStr(i + 1), bufferedImage.getWidth(), bufferedImage.getHeight(), uriEntity.id, XfilConstants.thumbnailFileExtention, uriEntity.name);
			File destFile = new File(dir, fileName);
			// Deleting first lets a rerun replace a thumbnail of the same name.
			BcFileUtil.deleteIfExists(destFile);
			BcFileUtil.makeParent(destFile);
			AwtImageUtil.outputImageJpg(bufferedImage, destFile, 0.85F);
			fileNameList.add(fileName);
		}
		// Set only after the whole loop, so if a page fails, images already written stay on disk
		// but thumbnailFiles keeps its previous value.
		uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
	}
}
