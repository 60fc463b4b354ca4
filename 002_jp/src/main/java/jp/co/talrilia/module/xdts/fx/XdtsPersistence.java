/*
 * Builds file paths for definitions kept per data source and writes objects to those files with
 * Java serialization.
 */
package jp.co.talrilia.module.xdts.fx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.module.xdts.common.XdtsConstants;

/**
 * データソースごとの定義 (検索条件など) のファイル。${APP}data/xdts/プロファイルID/分類/名前.種類 に直列化して置く。
 */
final class XdtsPersistence {

	private XdtsPersistence() {
	}

	/**
	 * 定義のファイルのパス。名前のファイル名に使えない文字は "_" にする。
	 * 例: (3, search, "a/b", def) は "${APP}data/xdts/3/search/a_b.def" の実際のパス。
	 */
	static String createFileName(long profileId, XdtsConstants.Category category, String name, XdtsConstants.FileType fileType) throws Exception {
		// String.valueOf turns a null name into "null". Each of \ / : * ? " < > | becomes "_".
		String fileName = String.valueOf(name).replaceAll("[\\\\/:*?\"<>|]", "_");
		return AfbApplication.getInstance().toReal("${APP}data/xdts/" + profileId + "/" + category.name() + "/" + fileName + "." + fileType.name());
	}

	/** オブジェクトを直列化してファイルに書く (ファイルは置き換える) */
	static void saveObject(String fileName, Serializable object) throws Exception {
		File file = new File(fileName);
		// Creates any missing parent folders. The result is not checked, so a failure only shows
		// when the stream opens.
		file.getParentFile().mkdirs();
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
			// Java serialization writes the whole object graph, so every object it reaches must be
			// Serializable.
			oos.writeObject(object);
		}
	}
}
