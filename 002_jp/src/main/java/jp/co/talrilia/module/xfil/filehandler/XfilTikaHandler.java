/*
 * Fills text01 with whatever text Tika can extract from the file when the config's fullText flag
 * is set, leaving the thumbnail fields untouched.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.nio.file.Path;

import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.shape.renderer.SprShapeRenderer;

import org.apache.tika.Tika;

public class XfilTikaHandler extends XfilFileHandler {

	protected XfilConfigDocument	configDocument;
	protected Tika					tika			= new Tika();
	protected SprShapeRenderer		shapeRenderer	= new SprShapeRenderer();

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		// The cast fails with ClassCastException if the handling config is not an
		// XfilConfigDocument.
		configDocument = (XfilConfigDocument) getFileHandlingConfig();
		if (configDocument.fullText) {
			handle_1(uriEntity, path);
		}
		if (configDocument.thumbnail) {
		}
		return true;
	}

	protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
		// Tika chooses the parser from the detected file type, so this handler covers any format
		// Tika supports.
		uriEntity.text01 = XfilUtil.reformString(tika.parseToString(path));
	}
}
