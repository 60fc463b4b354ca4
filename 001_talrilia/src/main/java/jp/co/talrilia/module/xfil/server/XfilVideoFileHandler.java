/*
 * Video handler for the file-handle work: it checks that both ffprobe and ffmpeg are usable, turns
 * the configured video settings into capture parameters, stores them on the entity as JSON, and
 * has XfilVideoCaptureHelper write thumbnails into the entity's thumbnail folder.
 */
package jp.co.talrilia.module.xfil.server;

import java.nio.file.Path;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfprobeHelper;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilVideoUtil;
import jp.co.talrilia.module.xfil.filehandler.XfilFileHandler;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilVideoCaptureParameter;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

/**
 * 動画のハンドラ: 設定のキャプチャ条件で、ffprobe で読んだ長さにわたって ffmpeg でコマを取り出し、サムネイルにする
 * (XfilVideoCaptureHelper)。ffmpeg か ffprobe が使えなければ例外。
 */
class XfilVideoFileHandler extends XfilFileHandler {

	@Override
	public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
		XfilConfigVideo configVideo = (XfilConfigVideo) getFileHandlingConfig();
		BcResult result = new BcResult();
		// Both tool results are gathered before the check, so one exception reports the errors of
		// both, joined by spaces.
		result.addResult(FfprobeHelper.getInstance().getResult());
		result.addResult(FfmpegHelper.getInstance().getResult());
		if (result.hasError()) {
			throw new Exception(String.join(" ", result.getErrorList()));
		}
		XfilVideoCaptureParameter videoCaptureParameter = XfilVideoUtil.toVideoCaptureParameter(configVideo);
		// Stored as JSON on the entity, so the parameters used for its thumbnails are kept with
		// it.
		uriEntity.videoCaptureParameter = JacksonUtil.getObjectMapper().writeValueAsString(videoCaptureParameter);
		XfilVideoCaptureHelper videoCaptureHelper = new XfilVideoCaptureHelper();
		videoCaptureHelper.setLogger(getLogger());
		videoCaptureHelper.capture(uriEntity, videoCaptureParameter, XfilUtil.getThumbnailDir(uriEntity.id));
		// Returns true whenever capture finishes; failures come out as exceptions.
		return true;
	}
}
