/*
 * Extracts a file's text with Tika into text01 when fullText is set. handle always returns true,
 * and no code path here writes a thumbnail.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.nio.file.Path;

import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;

import org.apache.tika.Tika;

public class XfilMsPublisherHandler extends XfilFileHandler {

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
     * The result is normalised by reformString. Tika exceptions propagate out of handle, whereas
     * the HTML handler logs its parse failures instead.
     */
    protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
        uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
    }

    protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
        
    }

}
