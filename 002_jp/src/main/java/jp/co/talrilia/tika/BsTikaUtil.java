/*
 * Detects a file's media type with Apache Tika and reports whether it belongs to the text/ family,
 * logging the path and the detected type on the way.
 */
package jp.co.talrilia.tika;

import java.io.File;
import java.io.IOException;

import jp.co.talrilia.base.log.BcLogUtil;

import org.apache.tika.Tika;

/**
 * Apache Tikaに関するユーティリティクラス
 *
 */
public final class BsTikaUtil {

	/**
	 * 指定ファイルがテキストファイルかどうか判定する
	 * @param file ファイル
	 * @return テキストファイルの場合、true
	 */
	public static boolean isTextFile(File file) {
		Tika tika = new Tika();
		try {
			BcLogUtil.debug("isTextFile:file="+file.getPath());
			String mimeType = tika.detect(file);
			BcLogUtil.debug("mimeType="+mimeType);
			return mimeType.startsWith("text/");
		} catch (IOException e) {
			// An IOException during detection is printed and the file is then reported as not
			// text.
			e.printStackTrace();
		}
		return false;
	}



}
