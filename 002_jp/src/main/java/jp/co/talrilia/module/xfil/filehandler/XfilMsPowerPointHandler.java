/*
 * Indexes presentations. handle extracts the text with Tika when fullText is set. createImage,
 * reached through handle_2, opens the slide show with PippToShape and converts it to a DcmBook. It
 * renders each page at a fixed DPI into a thumbnail-sized JPEG and records the CSV of file names
 * on the entity.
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
import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;
import jp.co.talrilia.doc.util.DcrBookUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.poi.ppt.PippToShape;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.tika.Tika;

public class XfilMsPowerPointHandler extends XfilFileHandler {

    protected XfilConfigDocument configDocument;
    protected Tika tika = new Tika();
    
    @Override
    public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
        // 初期化
        configDocument = (XfilConfigDocument) getFileHandlingConfig();
        // 処理
        if (configDocument.fullText) {
            handle_1(uriEntity, path);
        }
        if (configDocument.thumbnail) {
        }
        return true;
    }

    /**
     * Text is normalised by reformString, and Tika exceptions propagate out of handle.
     */
    protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
        uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
    }

    protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
        createImage(uriEntity, path);
    }

    /**
     * The slide show is closed by try-with-resources after all pages are written. The cast means
     * only an XMLSlideShow is accepted here; any other implementation fails with
     * ClassCastException.
     */
    protected void createImage(XfilUriEntity uriEntity, Path path) throws Exception {
        try (SlideShow slideShow = PippToShape.getInstance().createSlideShow(path.toFile())) {
        DcmBook dcmBook = PippToShape.getInstance().toBook((XMLSlideShow) slideShow);
        // 固定DPIで描画
        double scale = 1.0;
        double dpiCoefficient = 100.0;
        // A scale of 1.0 times 100.0 rounds to 100 DPI; raising the scale raises the render
        // resolution before the resize.
        int dpi = (int) Math.round(dpiCoefficient * scale);
        DcrPageRenderer pageRenderer = new DcrPageRenderer();
        File dir = XfilUtil.getThumbnailDir(uriEntity.id);
        List<String> fileNameList = new ArrayList<>();
        for (int i = 0; i < dcmBook.getPageCount(); i++) {
            // 開始
            DcmPage dcmPage = dcmBook.getPage(i);
            BufferedImage bufferedImage = DcrBookUtil.createImage(dcmPage, 2, dpi, pageRenderer);
            // resize
            bufferedImage = AwtImageUtil.resizeImage(bufferedImage, XfilConstants.thumbnailResolution.width,
                    XfilConstants.thumbnailResolution.height);
            // 出力
            String fileName = XfilUtil.createFileName(XfilUtil.createNumStr(i + 1), bufferedImage.getWidth(),
                    bufferedImage.getHeight(), uriEntity.id, XfilConstants.thumbnailFileExtention, uriEntity.name);
            // Every page goes into the same directory derived from the entity id, and the name
            // differs only by page number and size.
            File destFile = new File(dir, fileName);
            // 削除
            BcFileUtil.deleteIfExists(destFile);
            BcFileUtil.makeParent(destFile);
            AwtImageUtil.outputImageJpg(bufferedImage, destFile, 0.85f);
            fileNameList.add(fileName);
        }
        // Set only after the loop finishes. An exception partway through leaves thumbnailFiles
        // unchanged, even though the earlier JPEGs are already on disk.
        uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
        }
    }
}
