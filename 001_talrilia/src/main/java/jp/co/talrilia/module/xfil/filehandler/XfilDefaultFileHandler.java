/*
 * Extracts the file's text with Tika into uriEntity.text02 and logs it. A parse failure is logged
 * as a warning and leaves text02 unchanged, and handle returns true in every case.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.nio.file.Path;

import jp.co.talrilia.module.xfil.model.XfilUriEntity;

import org.apache.tika.Tika;

public class XfilDefaultFileHandler extends XfilFileHandler {

	Tika tika = new Tika();
	/**
	 * constructor
	 */
	public XfilDefaultFileHandler() {
		super();
	}
	
	public @Override boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {

		boolean res = true;

		try {

			uriEntity.text02 = tika.parseToString(path);
			getLogger().debug("text02=" + uriEntity.text02);
			

		} catch (Exception ex) {
			getLogger().warning(ex);
		}

		return res;
	}

}
