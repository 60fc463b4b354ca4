/*
 * Captures still frames from a video with ffmpeg and records the resulting image and thumbnail
 * file names on the entity. capture wraps capture_L2, turning any exception into error2 and
 * setting thumbnailTimestamp only on success. capture_L2 reads the duration, adjusts the
 * parameters, computes evenly spaced start times and deletes old thumbnails. It then calls
 * capture_L3, which runs executeFfmpeg once per time and stops at the first failure. The files and
 * their capture times come back as index-aligned lists, and capture_L2 either makes resized JPEG
 * thumbnails from them or uses the frames directly.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfpegParam;
import jp.co.talrilia.module.ffmpeg.FfpegText;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilVideoUtil;
import jp.co.talrilia.module.xfil.model.XfilMovieInfo;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilVideoCaptureParameter;

class XfilVideoCaptureHelper extends BcLoggableObject {

	/**
	 * Exceptions never leave this method: the message goes to error2 and thumbnailTimestamp keeps
	 * its old value.
	 */
	public void capture(XfilUriEntity uriEntity, XfilVideoCaptureParameter videoCaptureParameter, File dir) throws Exception {
		File imputFile = XfilUtil.toFile(uriEntity);
		getLogger().info("imputFile=" + imputFile.getPath());
		try {
			capture_L2(uriEntity, imputFile, videoCaptureParameter, dir);
			uriEntity.thumbnailTimestamp = BcTimeUtil.createCalendar();
		} catch (Exception ex) {
			getLogger().error(ex);
			uriEntity.error2 = ex.getMessage();
		}
	}

	protected void capture_L2(XfilUriEntity uriEntity, File imputFile, XfilVideoCaptureParameter videoCaptureParameter, File dir) throws Exception {
		XfilMovieInfo movieInfo = XfilUtil.setMovieInfo(uriEntity, imputFile);
		// setMovieInfo fills durationMillis; a zero or negative duration ends here with no
		// capture, and existing thumbnails are left in place.
		if (uriEntity.durationMillis <= 0) {
			uriEntity.error2 = "duration=" + uriEntity.durationMillis;
			getLogger().debug("uriEntity.error2=" + uriEntity.error2);
			return;
		}

		// パラメーター補正
		videoCaptureParameter = XfilVideoUtil.adjustment(videoCaptureParameter, movieInfo);

		// 時間計算
		List<Long> startTimeMillisList = new ArrayList<>();
		for (int i = 0; i < videoCaptureParameter.capturingCount; i++) {
			// Times start at headMargin and step by interval: headMargin 1000, interval 5000 and
			// capturingCount 3 give 1000, 6000 and 11000 ms. A count of 0 gives no times and no
			// ffmpeg runs.
			long startTimeMillis = videoCaptureParameter.headMargin + videoCaptureParameter.interval * i;
			startTimeMillisList.add(startTimeMillis);
		}
		getLogger().debug("startTimeMillisList.size()=" + startTimeMillisList.size());

		// Old thumbnails are removed before any new frame is written.
		XfilUtil.deleteTthumbnail(uriEntity, getLogger());
		Object[] res = capture_L3(uriEntity, imputFile, videoCaptureParameter, startTimeMillisList, dir);
		@SuppressWarnings("unchecked")
		List<File> fileList = (List<File>) res[0];
		@SuppressWarnings("unchecked")
		List<Long> fileStartTimeMillisList = (List<Long>) res[2];
		// Overwritten on every run and null when all ffmpeg runs succeed, so an earlier error is
		// cleared.
		uriEntity.error2 = (String) res[1];

		// Only frames larger than the thumbnail resolution in both width and height get separate
		// thumbnails; otherwise the frames themselves serve as thumbnails and imageFiles is not
		// changed.
		if (videoCaptureParameter.width > XfilConstants.thumbnailResolution.width && videoCaptureParameter.height > XfilConstants.thumbnailResolution.height) {
			uriEntity.imageFiles = toFileNameCsv(fileList);

			List<String> fileNameList = new ArrayList<>();
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				// File i was captured at time i of the list returned alongside the files.
				long startTimeMillis = fileStartTimeMillisList.get(i);

				BufferedImage bufferedImage = AwtImageUtil.loadImage(file);
				bufferedImage = AwtImageUtil.resizeImage(bufferedImage, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height);
				String extention = AwtImageUtil.ImageFileType.JPG.extentions[0];
				// Thumbnail names use the capture time and the fixed thumbnail resolution, so they
				// differ from the full-size frame names, which capture_L3 builds from the
				// requested width and height.
				String fileName = XfilUtil.createFileName(startTimeMillis, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height, uriEntity.id, extention, imputFile.getName());
				File destFile = new File(dir, fileName);
				BcFileUtil.makeParent(destFile);
				AwtImageUtil.outputImageJpg(bufferedImage, destFile, 0.85F);
				fileNameList.add(fileName);
			}
			uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
		} else {
			uriEntity.thumbnailFiles = toFileNameCsv(fileList);
		}
	}

	/**
	 * Runs ffmpeg once per start time and stops at the first non-OK exit code. It returns {files
	 * from the successful runs, output of the failed run or null, capture time of each file}.
	 */
	protected Object[] capture_L3(XfilUriEntity uriEntity, File imputFile, XfilVideoCaptureParameter videoCaptureParameter, List<Long> startTimeMillisList, File dir) throws Exception {
		List<File> fileList = new ArrayList<>();
		List<Long> fileStartTimeMillisList = new ArrayList<>();
		BcProcessExecutor.BcProcessResult processResultErr = null;
		for (int i = 0; i < startTimeMillisList.size(); i++) {
			Long startTimeMillis = startTimeMillisList.get(i);

			// Frame names follow the same scheme as the thumbnails, keyed by start time and
			// requested size.
			String fileName = XfilUtil.createFileName(startTimeMillis, videoCaptureParameter.width, videoCaptureParameter.height, uriEntity.id, XfilConstants.thumbnailFileExtention, imputFile.getName());
			File outputFile = new File(dir, fileName);
			getLogger().debug("outputFile=" + outputFile.getPath());
			BcFileUtil.makeParent(outputFile);
			// Deleting first means any file present after the run was written by this run.
			BcFileUtil.deleteIfExists(outputFile);

			Object[] res = executeFfmpeg(uriEntity, imputFile, startTimeMillis, videoCaptureParameter, outputFile.getPath());
			BcProcessExecutor.BcProcessResult processResult = (BcProcessExecutor.BcProcessResult) res[0];
			// A failed run stops the loop: later start times are not attempted, but files from
			// earlier runs are still returned.
			if (processResult.exitValue != AfbConstants.ExitCode.OK.code) {
				processResultErr = processResult;
				break;
			} else {
				@SuppressWarnings("unchecked")
				List<File> fileList2 = (List<File>) res[1];
				// One run may yield zero or more files, or null. Each file is tagged with this
				// run's start time so both lists stay the same length, which capture_L2 relies on
				// when it reads them by index.
				if (fileList2 != null) {
					fileList.addAll(fileList2);
					for (int j = 0; j < fileList2.size(); j++) {
						fileStartTimeMillisList.add(startTimeMillis);
					}
				}
			}
		}
		String err = null;
		if (processResultErr != null) {
			// Only the failed run's process output is reported; capture_L2 stores it in error2.
			err = processResultErr.out;
		}
		Object[] res = new Object[3];
		res[0] = fileList;
		res[1] = err;
		res[2] = fileStartTimeMillisList;
		return res;
	}

	/**
	 * Returns file names only, without directories, as CSV, or null for an empty list so the
	 * entity field is cleared rather than set.
	 */
	protected String toFileNameCsv(List<File> fileList) throws Exception {
		if (BcCollectionUtil.isEmpty(fileList)) {
			return null;
		}
		List<String> fileNameList = new ArrayList<>();
		for (File file : fileList) {
			fileNameList.add(file.getName());
		}
		return BcCsvUtil.toCsv(fileNameList);
	}

	/**
	 * Builds an FfpegParam for one frame at startTimeMillis and returns the array from
	 * XfilVideoUtil.executeFfmpeg; capture_L3 reads element 0 as the process result and element 1
	 * as the list of output files.
	 */
	@SuppressWarnings("unused")
	public Object[] executeFfmpeg(XfilUriEntity uriEntity, File imputFile, long startTimeMillis, XfilVideoCaptureParameter videoCaptureParam, String outputPath) throws Exception {

		FfpegParam ffpegParam = new FfpegParam();
		ffpegParam.inputPath = imputFile.getPath();
		ffpegParam.outputPath = outputPath;
		ffpegParam.startTimeMillis = startTimeMillis;

		// 経過時間を描画する場合のみ
		if (videoCaptureParam.elapsedTime) {
			ffpegParam.ffpegTextList = new ArrayList<>();
			FfpegText ffpegText = new FfpegText();

			// In the left, right, top and bottom positions the text sits 10 pixels from the edge.
			int margin = 10;

			// Horizontal ids 0, 2 and 4 mean centre, left and right, written as ffmpeg expressions
			// where w is the frame width and tw the text width; other ids leave x unset.
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 0) {
				ffpegText.x = "(w-tw)/2";
			}
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 2) {
				ffpegText.x = margin + "";
			}
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 4) {
				ffpegText.x = "w-tw-" + margin;
			}
			// Vertical ids 0, 1 and 3 mean centre, top and bottom, with h and th as the frame and
			// text heights; other ids leave y unset.
			if (videoCaptureParam.elapsedTimeVerticalPositionId == 0) {
				ffpegText.y = "(h-th)/2";
			} else if (videoCaptureParam.elapsedTimeVerticalPositionId == 1) {
				ffpegText.y = margin + "";
			} else if (videoCaptureParam.elapsedTimeVerticalPositionId == 3) {
				ffpegText.y = "h-th-" + margin;
			}

			ffpegText.fontSize = 20;
			ffpegText.fontColor = Color.WHITE;
			ffpegText.text = BcTimeUtil.toDurationString(ffpegParam.startTimeMillis);
			// ffmpeg filter options are separated by ':', so each colon in the duration text is
			// escaped as '\:'.
			ffpegText.text = ffpegText.text.replace(":", "\\:");
			ffpegText.borderw = 1;
			ffpegText.borderColor = Color.BLACK;
			ffpegParam.ffpegTextList.add(ffpegText);
		}
		// The capture parameters are applied to the same ffpegParam after the overlay is built.
		XfilVideoUtil.setParam(videoCaptureParam, ffpegParam);

		Object[] res = XfilVideoUtil.executeFfmpeg(FfmpegHelper.getInstance(), ffpegParam);
		return res;
	}
}
