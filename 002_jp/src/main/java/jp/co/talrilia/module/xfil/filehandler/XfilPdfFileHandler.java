/*
 * Extracts a PDF's text with Tika and, when the thumbnail flag is on, renders every page to a JPEG
 * thumbnail. handle refreshes configDocument from the file-handling config and runs handle_1 and
 * then handle_2 according to its fullText and thumbnail flags. isDoneException is invoked before
 * text parsing, before loading the document and before each page. Thumbnails go to the entity's
 * thumbnail directory, and their names are stored as CSV in thumbnailFiles.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.tika.Tika;

public class XfilPdfFileHandler extends XfilFileHandler {

	protected XfilConfigDocument	configDocument;
	protected Tika					tika	= new Tika();

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		configDocument = (XfilConfigDocument) getFileHandlingConfig();
		if (configDocument.fullText) {
			handle_1(uriEntity, path);
		}
		if (configDocument.thumbnail) {
			handle_2(uriEntity, path);
		}
		return true;
	}

	protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
		isDoneException();
		uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
	}

	protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
		isDoneException();
		// The document stays open across all pages and is closed when the block ends, whether or
		// not a page fails.
		try (PDDocument pdDocument = PDDocument.load(path.toFile())) {
			getLogger().info("pdDocument.getNumberOfPages()=" + pdDocument.getNumberOfPages());
			File dir = XfilUtil.getThumbnailDir(uriEntity.id);
			List<String> fileNameList = new ArrayList<>();
			try {
				for (int i = 0; i < pdDocument.getNumberOfPages(); i++) {
					isDoneException();
					PDFRenderer pdfRenderer = new PDFRenderer(pdDocument);
					int pdfScale = 1;

					getLogger().info("Creating images. " + (i + 1) + "/" + pdDocument.getNumberOfPages());

					// Page i is rasterized at 100 dpi in RGB, then resized to the thumbnail
					// resolution.
					BufferedImage bufferedImage = pdfRenderer.renderImageWithDPI(i, 100, ImageType.RGB);
					bufferedImage = AwtImageUtil.resizeImage(bufferedImage, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height);
					// Names combine the 1-based page number, the resized size, the entity id, the
					// thumbnail extension and the entity name.
					String fileName = XfilUtil.createFileName(XfilUtil.createNumStr(i + 1), bufferedImage.getWidth(), bufferedImage.getHeight(), uriEntity.id, XfilConstants.thumbnailFileExtention, uriEntity.name);
					File destFile = new File(dir, fileName);
					// Removing an existing file first lets a rerun overwrite the thumbnail of the
					// same page.
					BcFileUtil.deleteIfExists(destFile);
					BcFileUtil.makeParent(destFile);
					AwtImageUtil.outputImageJpg(bufferedImage, destFile, 0.85F);
					fileNameList.add(fileName);
				}
			} catch (Exception ex) {

				throw ex;
			} finally {
				// Because this is in finally, thumbnailFiles lists the pages written even when a
				// later page throws: a failure on page 3 of 5 records pages 1 and 2.
				uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
			}
		}
	}
}
