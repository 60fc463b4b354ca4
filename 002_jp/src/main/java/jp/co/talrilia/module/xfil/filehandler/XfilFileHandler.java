/*
 * Defines the base for handlers that fill an XfilUriEntity from the file at a given Path. A caller
 * supplies the config through setFileHandlingConfig, the sessions and DAO through setResource, and
 * a Future through setFuture, and then calls handle. Subclasses read these through the getter and
 * the protected fields. isDoneException lets long subclass work stop between steps once the Future
 * is done. setThumbnail writes a decoded image as a JPEG thumbnail and records its name on the
 * entity.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Future;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilTempException;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;

public abstract class XfilFileHandler extends BcLoggableObject {

    /**
     * Each subclass here casts this to XfilConfigDocument at the start of handle, so it must be
     * set, and be of that type, before handle runs.
     */
    private XfilAbstrractConfig fileHandlingConfig;

    public XfilAbstrractConfig getFileHandlingConfig() {
        return fileHandlingConfig;
    }

    public void setFileHandlingConfig(XfilAbstrractConfig fileHandlingConfig) {
        this.fileHandlingConfig = fileHandlingConfig;
    }

    protected DtsSession dtsSessionMain;
    protected DtsSession dtsSessionWk;
    protected XfilUriEntityDAO uriEntityDao;

    public void setResource(DtsSession dtsSessionMain, DtsSession dtsSessionWk, XfilUriEntityDAO uriEntityDao)
            throws Exception {
        this.dtsSessionMain = dtsSessionMain;
        this.dtsSessionWk = dtsSessionWk;
        this.uriEntityDao = uriEntityDao;
    }

    /**
     * Polled by isDoneException. It must be set before any subclass path that calls that check,
     * because a null Future fails with NullPointerException.
     */
    private Future future;

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    /**
     * Each subclass here returns true once its enabled steps finish, and reports failure only by
     * throwing.
     */
    public abstract boolean handle(XfilUriEntity uriEntity, Path path) throws Exception;

    /**
     * Turns a finished Future into XfilTempException so the caller drops the remaining work. Once
     * the Future is done, whether completed or cancelled, every later check throws.
     */
    protected void isDoneException() throws Exception {
        if (getFuture().isDone()) {
            throw new XfilTempException("isDone!");
        }
    }

    /**
     * Records the original size on the entity, then shrinks the image only when it exceeds the
     * thumbnail bounds in either dimension. For example, an image inside both bounds is written as
     * it is, while one wider than the width bound goes through resizeImage. The name is built from
     * the thumbnail's own size, the entity id, the extension and the entity name, with -1 in the
     * first slot. Any old file is deleted before the parent directories are made and the JPEG is
     * written at quality 0.85.
     */
    protected boolean setThumbnail(XfilUriEntity uriEntity, BufferedImage bufferedImageOrig) throws Exception {
        uriEntity.width = bufferedImageOrig.getWidth();
        uriEntity.height = bufferedImageOrig.getHeight();
        // 縮小が必要な場合のみリサイズ
        BufferedImage bufferedImageThumbnail = bufferedImageOrig;
        if (bufferedImageOrig.getWidth() > XfilConstants.thumbnailResolution.width
                || bufferedImageOrig.getHeight() > XfilConstants.thumbnailResolution.height) {
            bufferedImageThumbnail = AwtImageUtil.resizeImage(bufferedImageOrig, XfilConstants.thumbnailResolution.width,
                    XfilConstants.thumbnailResolution.height);
        }
        File dir = XfilUtil.getThumbnailDir(uriEntity.id);
        String fileName = XfilUtil.createFileName(-1l, bufferedImageThumbnail.getWidth(),
                bufferedImageThumbnail.getHeight(), uriEntity.id, XfilConstants.thumbnailFileExtention,
                uriEntity.name);
        File destFile = new File(dir, fileName);
        // 削除
        BcFileUtil.deleteIfExists(destFile);
        BcFileUtil.makeParent(destFile);
        // 出力
        AwtImageUtil.outputImageJpg(bufferedImageThumbnail, destFile, 0.85f);
        // Stores only the bare name; the directory can be derived again from uriEntity.id through
        // getThumbnailDir.
        uriEntity.thumbnailFiles = fileName;
        return true;
    }

}
