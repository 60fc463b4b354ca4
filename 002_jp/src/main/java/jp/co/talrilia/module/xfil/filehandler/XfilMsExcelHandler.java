/*
 * Indexes spreadsheets. Tika extracts the text, and for thumbnails the workbook is converted into
 * pages in a DcmBookFile. Each page is rendered, scaled to the thumbnail bounds and written as a
 * numbered JPEG. The converter subclasses check the Future before each sheet and the render loop
 * checks it before each page, so a done Future stops the work between units. The book file is
 * closed in finally, and thumbnailFiles lists the names written so far even when rendering stops
 * early.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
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
import jp.co.talrilia.poi.excel.PiexWorkbookToBook;
import jp.co.talrilia.poi.excel.PiexWorkbookToBookHSSF;
import jp.co.talrilia.poi.excel.PiexWorkbookToBookXSSF;
import jp.co.talrilia.poi.excel.PiexWorkbookUtil;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.tika.Tika;

public class XfilMsExcelHandler extends XfilFileHandler {

    protected XfilConfigDocument configDocument;
    protected Tika tika = new Tika();
    /**
     * One renderer is shared by every page and every file this handler processes.
     */
    protected DcrPageRenderer pageRenderer = new DcrPageRenderer();

    @Override
    public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
        // 初期化
        configDocument = (XfilConfigDocument) getFileHandlingConfig();
        // 処理
        if (configDocument.fullText) {
            handle_1(uriEntity, path);
        }
        if (configDocument.thumbnail) {
            handle_2(uriEntity, path);
        }
        return true;
    }

    /**
     * Checks the Future before the Tika parse, which can be slow; the extracted text is then
     * normalised by reformString.
     */
    protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
        isDoneException();
        uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
    }

    /**
     * The Future is checked again after the workbook opens, so a Future that finishes during
     * opening skips the conversion. The book file lives under the user directory and is closed in
     * finally, whatever handle_2_2 throws.
     */
    protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
        isDoneException();
        // 処理
        Workbook workbook = PiexWorkbookUtil.getInstance().createWorkbook(path.toFile());
        isDoneException();
        getLogger().info("NumberOfSheets=" + workbook.getNumberOfSheets());
        // 変換
        DcmBookFile dcmBookFile = new DcmBookFile(BcRuntimeUtil.getUserDir().toPath());
        try {
            handle_2_2(uriEntity, path, workbook, dcmBookFile);
        } catch (Exception ex) {
            throw ex;
        } finally {
            dcmBookFile.close();
        }
        getLogger().debug("handle_2#finished:uriEntity.name=" + uriEntity.name);
    }

    /**
     * Conversion first fills dcmBookFile with pages. Each page is then rendered at a DPI worked
     * out so that its width fits the thumbnail width, and resized to the thumbnail bounds. File
     * names carry a 1-based page number, so index 0 becomes 1, along with the image size, the
     * entity id, the extension and the source file name.
     */
    protected void handle_2_2(XfilUriEntity uriEntity, Path path, Workbook workbook, DcmBookFile dcmBookFile)
            throws Exception {
        // page wrap
        PiexWorkbookToBook workbookToBook = createConverter(workbook);
        workbookToBook.setLogger(getLogger());
        workbookToBook.toPageWriter(workbook, dcmBookFile);
        // renderer
        getLogger().info("pageCount=" + dcmBookFile.getPageCount());
        List<String> fileNameList = new ArrayList<>();
        try {
            for (int i = 0; i < dcmBookFile.getPageCount(); i++) {
                // 例外処理
                 isDoneException();
                 // 開始
                 DcmPage dcmPage = dcmBookFile.getPage(i);
                 BufferedImage bufferedImage =
                 DcrBookUtil.createBufferedImage(dcmPage.getPageFormat(), XfilConstants.thumbnailResolution.width);
                 int dpi = DcrBookUtil.calcDpi(dcmPage.getMediaSize(), dcmPage.getPageFormat(),
                 XfilConstants.thumbnailResolution.width);
                 Object[] obs = DcrBookUtil.createAffineTransform(dcmPage.getMediaSize(),
                 dcmPage.getPageFormat(), dpi);
                 // Element 1 of the returned array holds the transform; no other element is used
                 // here.
                 AffineTransform affineTransform = (AffineTransform) obs[1];
                 bufferedImage = DcrBookUtil.createImage(dcmPage, bufferedImage, affineTransform,
                 pageRenderer);
                // resize
                bufferedImage = AwtImageUtil.resizeImage(bufferedImage, XfilConstants.thumbnailResolution.width,
                        XfilConstants.thumbnailResolution.height);
                // 出力
                String fileName = XfilUtil.createFileName(XfilUtil.createNumStr(i + 1), bufferedImage.getWidth(),
                        bufferedImage.getHeight(), uriEntity.id, XfilConstants.thumbnailFileExtention,
                        path.getFileName().toString());
                File dir = XfilUtil.getThumbnailDir(uriEntity.id);
                File destFile = new File(dir, fileName);
                getLogger().debug("info=" + destFile.getPath());
                // 削除
                BcFileUtil.deleteIfExists(destFile);
                BcFileUtil.makeParent(destFile);
                AwtImageUtil.outputImageJpg(bufferedImage, destFile, 0.85f);
                fileNameList.add(fileName);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Runs in finally so that partial output is still recorded. If the Future finishes
            // after three pages, thumbnailFiles lists those three names; with zero pages it is the
            // CSV of an empty list.
            uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
        }
    }

    /**
     * Chooses the XSSF converter when is2007 reports true, and the HSSF one otherwise. Both are
     * inner subclasses, so their sheet conversion can check this handler's Future.
     */
    public PiexWorkbookToBook createConverter(Workbook ssWorkbook) throws Exception {
        PiexWorkbookToBook workbookToBook = null;
        if (PiexWorkbookUtil.is2007(ssWorkbook)) {
            workbookToBook = new InnerWorkbookToBookXSSF();
        } else {
            workbookToBook = new InnerWorkbookToBookHSSF();
        }
        return workbookToBook;
    }

    /**
     * A non-static inner class, so toPage can call the enclosing handler's isDoneException before
     * each sheet is converted.
     */
    class InnerWorkbookToBookXSSF extends PiexWorkbookToBookXSSF {

        @Override
        public DcmPage toPage(Sheet ssSheet) throws Exception {
            isDoneException();
            return super.toPage(ssSheet);
        }
    }

    class InnerWorkbookToBookHSSF extends PiexWorkbookToBookHSSF {

        @Override
        public DcmPage toPage(Sheet ssSheet) throws Exception {
            isDoneException();
            return super.toPage(ssSheet);
        }
    }

}
