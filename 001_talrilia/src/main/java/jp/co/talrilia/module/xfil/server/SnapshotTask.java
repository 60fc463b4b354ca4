/*
 * Callable that runs ffmpeg to save an image of a video entity into that entity's thumbnail
 * directory. On success it records the image's file name in the entity's imageFiles, and the
 * caller reads the updated entity after the call.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.File;
import java.util.concurrent.Callable;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfpegParam;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

/**
 * 動画の先頭のコマを元の大きさで画像にする (ffmpeg)。画像はエンティティのサムネイルの置き場所に置き、名前を imageFiles に入れる。
 */
class SnapshotTask implements Callable<Object> {

	/** 対象のエンティティ */
	final XfilUriEntity uriEntity;

	SnapshotTask(XfilUriEntity uriEntity) {
		this.uriEntity = uriEntity;
	}

	/**
	 * @throws Exception ffmpeg が正常に終わらなかったとき (メッセージは ffmpeg の出力)
	 */
	@Override
	public Object call() throws Exception {
		File inputFile = XfilUtil.toFile(uriEntity);
		String fileName = XfilUtil.createFileName(0, uriEntity.width, uriEntity.height, uriEntity.id, XfilConstants.thumbnailFileExtention, inputFile.getName());
		File outputFile = new File(XfilUtil.getThumbnailDir(uriEntity.id), fileName);
		// The thumbnail directory is created if needed and any image already at the same name is
		// removed, so the result reflects only this run.
		BcFileUtil.makeParent(outputFile);
		BcFileUtil.deleteIfExists(outputFile);
		FfpegParam ffpegParam = new FfpegParam();
		ffpegParam.inputPath = inputFile.getPath();
		ffpegParam.outputPath = outputFile.getPath();
		BcProcessExecutor.BcProcessResult result = FfmpegHelper.getInstance().createImage(ffpegParam);
		if (result.exitValue != 0) {
			throw new Exception(result.out);
		}
		// imageFiles is set only after a zero exit status, so a failed run leaves it as it was.
		uriEntity.imageFiles = fileName;
		return null;
	}
}
