/*
 * Image file handler: decodes the file into a BufferedImage and passes it to the inherited
 * setThumbnail, whose boolean becomes handle's result.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

/**
 * 画像のハンドラ: 画像の幅と高さを記録し、サムネイルを作る。読めない画像は例外。
 */
public class XfilImageFileHandler extends XfilFileHandler {

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		BufferedImage bufferedImage = AwtImageUtil.loadImage(path.toFile());
		// A null from loadImage means the file could not be decoded, and this is reported as an
		// exception naming the path rather than as false.
		if (bufferedImage == null) {
			throw new Exception("Not a readable image: " + path);
		}
		return setThumbnail(uriEntity, bufferedImage);
	}
}
