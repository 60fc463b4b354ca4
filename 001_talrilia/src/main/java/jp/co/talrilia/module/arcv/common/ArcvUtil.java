package jp.co.talrilia.module.arcv.common;

import java.io.File;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.module.arcv.model.ArcvBinaryIndex;

/**
 * バイナリデータ (arcv) の共通処理.
 */
public final class ArcvUtil {

	private ArcvUtil() {
	}

	/**
	 * ファイルの名前・長さ・拡張子をバイナリインデックスに入れる (種類はファイル = 1).
	 *
	 * @param binaryIndex バイナリインデックス
	 * @param file ファイル
	 * @throws Exception 例外
	 */
	public static void setFileInfo(ArcvBinaryIndex binaryIndex, File file) throws Exception {
		binaryIndex.binaryName = file.getName();
		binaryIndex.binaryLength = file.length();
		binaryIndex.binaryType = 1;
		binaryIndex.fileExtention = BcFileUtil.getExtention(file);
	}
}
