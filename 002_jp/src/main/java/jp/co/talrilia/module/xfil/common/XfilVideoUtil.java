/*
 * Turns a video handler config into capture parameters, fits those parameters to a specific movie,
 * and lists the capture start times. It also runs ffmpeg to write one image.
 * toVideoCaptureParameter converts the config's seconds into milliseconds. adjustment works on a
 * clone, scaling the frame size and filling capturingCount and interval. calcStartTime then reads
 * those two fields with headMargin to place the captures. setParam copies only the frame size onto
 * the ffmpeg parameters, and executeFfmpeg returns the process result alongside the output file.
 */
package jp.co.talrilia.module.xfil.common;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcCloneUtil;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfpegParam;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilMovieInfo;
import jp.co.talrilia.module.xfil.model.XfilVideoCaptureParameter;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

public final class XfilVideoUtil {
	
	private XfilVideoUtil() {
	}

	/**
	 * Returns a two-element array: [0] is the process result and [1] is a one-file list holding
	 * outputPath. [1] is null unless the exit value equals the OK exit code, so callers must check
	 * it before use.
	 */
	public static Object[] executeFfmpeg(FfmpegHelper ffmpegHelper, FfpegParam ffpegParam) throws Exception {
		BcProcessExecutor.BcProcessResult processResult = ffmpegHelper.createImage(ffpegParam);
		List<File> fileList = null;
		if (processResult.exitValue == AfbConstants.ExitCode.OK.code) {
			fileList = new ArrayList<>();
			fileList.add(new File(ffpegParam.outputPath));
		}

		Object[] res = { processResult, fileList };
		return res;
	}

	public static void setParam(XfilVideoCaptureParameter videoCaptureParam, FfpegParam ffpegParam)
			throws Exception {
		ffpegParam.width = videoCaptureParam.width;
		ffpegParam.height = videoCaptureParam.height;
	}

	public static XfilVideoCaptureParameter adjustment(XfilVideoCaptureParameter videoCaptureParam, XfilMovieInfo movieInfo)
			throws Exception {
		// The caller's parameter is cloned and left unchanged.
		XfilVideoCaptureParameter adjusted = BcCloneUtil.createClone(videoCaptureParam);
		// The requested width and height are replaced by a size computed from the movie's own
		// dimensions, then truncated to int.
		Rectangle2D.Double awtRectangle = AwtImageUtil.calcKeepRatioSize(movieInfo.width, movieInfo.height,
				adjusted.width, adjusted.height);
		adjusted.width = (int) awtRectangle.width;
		adjusted.height = (int) awtRectangle.height;

		// Example: for a 600000 ms movie with 10000 ms margins, the main part is 580000. For a
		// 30000 ms movie the main part would be 10000, which is not more than the 20000 of
		// margins, so the whole movie is used and both margins drop to 0.
		long mainDuration = movieInfo.durationMillis - adjusted.headMargin - adjusted.tailMargin;
		// Ignore the margins when they leave too little of the video
		if (mainDuration <= adjusted.headMargin + adjusted.tailMargin) {
			mainDuration = movieInfo.durationMillis;
			adjusted.headMargin = 0;
			adjusted.tailMargin = 0;
		}
		// Example: 580000 / 10000 gives 58 captures. That is over a maximum of 10, so the count
		// becomes 10 and the interval becomes 58000. A 20000 ms span gives 2 captures, which is
		// under a minimum of 3, so the count becomes 3 and the interval 6666. The minimum check
		// runs last and wins if the minimum exceeds the maximum.
		adjusted.capturingCount = (int) (mainDuration / adjusted.interval);
		if (adjusted.capturingCount > adjusted.capturingCountMax) {
			adjusted.capturingCount = adjusted.capturingCountMax;
			adjusted.interval = mainDuration / adjusted.capturingCount;
		}
		if (adjusted.capturingCount < adjusted.capturingCountMin) {
			adjusted.capturingCount = adjusted.capturingCountMin;
			adjusted.interval = mainDuration / adjusted.capturingCount;
		}
		return adjusted;
	}

	/**
	 * With headMargin 10000, interval 58000 and 10 captures, this gives 10000, 68000, … up to
	 * 532000 ms. Capture i starts i intervals after the head margin.
	 */
	public static List<Long> calcStartTime(XfilVideoCaptureParameter screenCaptureParam) throws Exception {
		List<Long> startTimeMillisList = new ArrayList<>();
		for (int i = 0; i < screenCaptureParam.capturingCount; i++) {
			long startTimeMillis = screenCaptureParam.headMargin + (screenCaptureParam.interval * i);
			startTimeMillisList.add(startTimeMillis);
		}
		return startTimeMillisList;
	}

	/**
	 * All timing values here are in seconds. toVideoCaptureParameter multiplies them by 1000.
	 */
	public static void setVideoConfigDefault(XfilConfigVideo config) {
		config.capturingWidth = XfilConstants.thumbnailResolution.width;
		config.capturingHeight = XfilConstants.thumbnailResolution.height;
		config.intervalSec = 10;
		config.headMarginSec = 10;
		config.tailMarginSec = 10;
		config.capturingCountMax = 10;
		config.elapsedTime = false;
		config.elapsedTimeHorizontalPositionId = 0;
		config.elapsedTimeVerticalPositionId = 3;
	}

	public static XfilConfigVideo createVideoConfigDefault() {
		XfilConfigVideo config = new XfilConfigVideo();
		setVideoConfigDefault(config);
		return config;
	}

	public static AwtUtil.ScreenResolution toScreenResolution(int width, int height) {
		// Returns the first enum entry matching both dimensions exactly, or null when none
		// matches.
		for (AwtUtil.ScreenResolution screenResolution : AwtUtil.ScreenResolution.values()) {
			if (screenResolution.width == width
					&& screenResolution.height == height) {
				return screenResolution;
			}
		}
		return null;
	}
	
	public static XfilVideoCaptureParameter toVideoCaptureParameter(XfilConfigVideo configVideo) throws Exception {

		XfilVideoCaptureParameter videoCaptureParam = new XfilVideoCaptureParameter();

		videoCaptureParam.width = configVideo.capturingWidth;
		videoCaptureParam.height = configVideo.capturingHeight;

		videoCaptureParam.headMargin = configVideo.headMarginSec * 1000;
		videoCaptureParam.tailMargin = configVideo.tailMarginSec * 1000;

		// intervalMin and capturingCountMin are fixed here rather than taken from the config. The
		// minimum of 3 captures is what adjustment enforces.
		videoCaptureParam.intervalMin = 3 * 60 * 1000;
		videoCaptureParam.capturingCountMax = configVideo.capturingCountMax;
		videoCaptureParam.capturingCountMin = 3;

		videoCaptureParam.interval = configVideo.intervalSec * 1000;

		videoCaptureParam.elapsedTime = configVideo.elapsedTime;
		videoCaptureParam.elapsedTimeHorizontalPositionId = configVideo.elapsedTimeHorizontalPositionId;
		videoCaptureParam.elapsedTimeVerticalPositionId = configVideo.elapsedTimeVerticalPositionId;
		
		return videoCaptureParam;
	}

	/**
	 * The crawler's name is the current date and time formatted to the second.
	 */
	public static XfilCrawler createCrawlerDefault() {
		XfilCrawler crawler = new XfilCrawler();
		Calendar now = BcTimeUtil.createCalendar();
		String dateTimeStr = BcTimeUtil.toString(now, "yyyy/MM/dd HH:mm:ss");
		crawler.name = dateTimeStr;
		return crawler;
	}

}
