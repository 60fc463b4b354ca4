/*
 * Extracts a file's text into text01 with Tika when fullText is set. handle_2 offers a second
 * route through POI's VisioTextExtractor, which joins every text fragment with newlines before the
 * same reformString step.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.io.FileInputStream;
import java.nio.file.Path;

import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.shape.renderer.SprShapeRenderer;

import org.apache.poi.hdgf.extractor.VisioTextExtractor;
import org.apache.tika.Tika;

public class XfilMsVisioHandler extends XfilFileHandler {

    protected XfilConfigDocument configDocument;
    protected Tika tika = new Tika();
    protected SprShapeRenderer shapeRenderer = new SprShapeRenderer();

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
     * Tika exceptions propagate out of handle; the result replaces any earlier text01.
     */
    protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
        uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
    }

    /**
     * The extractor is closed in its own finally and the stream by try-with-resources, so both
     * close even if extraction throws. For example, fragments "A" and "B" are joined to "A\nB"
     * before reformString.
     */
    protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
        try (FileInputStream in = new FileInputStream(path.toFile())) {
            VisioTextExtractor extractor = new VisioTextExtractor(in);
            try {
                String[] strs = extractor.getAllText();
                // 全テキストを改行で連結
                uriEntity.text01 = XfilUtil.reformString(String.join("\n", strs));
            } finally {
                extractor.close();
            }
        }
    }
}
