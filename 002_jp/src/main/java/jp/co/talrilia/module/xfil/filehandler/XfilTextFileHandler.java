/*
 * Fills the entity's text01 with the file's whole contents, read directly without Tika, when full
 * text is enabled in the config.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.nio.file.Path;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;

public class XfilTextFileHandler extends XfilFileHandler {

	protected XfilConfigDocument	configDocument;

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		configDocument = (XfilConfigDocument) getFileHandlingConfig();
		if (configDocument.fullText) {
			handle_1(uriEntity, path);
		}
		if (configDocument.thumbnail) {
		}
		return true;
	}

	protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
		// The file is read in one piece and passed through XfilUtil.reformString; no size limit is
		// applied here.
		uriEntity.text01 = XfilUtil.reformString(BcFileUtil.readAsString(path.toFile()));
	}
}
