/*
 * Turns one video file into a series of still captures and, when those are larger than the
 * thumbnail size, into resized thumbnails, recording the outcome on the entity it is given.
 * capture checks that the file exists and stamps the result, capture_L2 reads movie info and works
 * out the capture times, capture_L3 runs ffmpeg once per time, and executeFfmpeg builds the ffmpeg
 * parameters with an optional elapsed-time caption. Results travel back as Object arrays whose
 * slots the callers cast, and all output lands in the directory passed to capture.
 */
package jp.co.talrilia.module.xfil.server;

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

	public void capture(XfilUriEntity uriEntity, XfilVideoCaptureParameter videoCaptureParam, File dir) throws Exception {
		
		//入力ファイル
		File imputFile = XfilUtil.toFile(uriEntity);
		getLogger().info("imputFile=" + imputFile.getPath());
		
		if (imputFile.exists()) {
			
			try {
				//キャプチャ 第2レベル
				capture_L2(uriEntity, imputFile, videoCaptureParam, dir);
				// Stamped whenever capture_L2 returns normally, including its early return for a
				// non-positive duration, so the entity counts as handled either way; an exception
				// leaves the stamp unset and stores its message in error2 instead.
				uriEntity.thumbnailTimestamp = BcTimeUtil.createCalendar();
				
			} catch (Exception ex) {
				getLogger().error(ex);
				uriEntity.error2 = ex.getMessage();
			}
			
		} else {
			getLogger().warning("Not found file:" + imputFile.getPath());
			uriEntity.missingTimestamp = BcTimeUtil.createCalendar();
		}
	}
	
	
	
	/*----------------------------------------------------------------------------------------*/
	/*   インターナル処理 第2レベル：2度目の処理単位                                                    */
	/*----------------------------------------------------------------------------------------*/
		
	/** キャプチャ 第2レベル  */
	protected void capture_L2(XfilUriEntity uriEntity, File imputFile, XfilVideoCaptureParameter videoCaptureParameter, File dir) throws Exception {
		
		//動画情報取得
		XfilMovieInfo movieInfo = XfilUtil.setMovieInfo(uriEntity, imputFile);
		// A zero or negative duration leaves no span to place capture times in, so only error2 is
		// set, and the earlier thumbnails are kept because the delete step below is never reached.
		if (uriEntity.durationMillis <= 0) {
			uriEntity.error2 = "duration=" + uriEntity.durationMillis;
			getLogger().debug("uriEntity.error2=" + uriEntity.error2);
			return;
		}
		
		//キャプチャ条件が動画に適正かどうか確認し、条件が不正であれば修正する。
		XfilVideoCaptureParameter vcp = XfilVideoUtil.adjustment(videoCaptureParameter, movieInfo);
		
		//開始時間
		List<Long> startTimeMillisList = new ArrayList<Long>();
		for (int i = 0; i < vcp.capturingCount; i++) {
			// Times are taken from the adjusted parameters, not the ones passed in; e.g.
			// headMargin 1000, interval 5000 and capturingCount 3 give 1000, 6000 and 11000 ms.
			long startTimeMillis = vcp.headMargin + (vcp.interval * i);
			startTimeMillisList.add(startTimeMillis);
		}
		getLogger().debug("startTimeMillisList.size()=" + startTimeMillisList.size());
		
		//キャプチャ済みファイル削除
		XfilUtil.deleteTthumbnail(uriEntity);
		
		//キャプチャ 第3レベル
		Object[] res = capture_L3(uriEntity, imputFile, vcp, startTimeMillisList, dir);
		@SuppressWarnings("unchecked")
		List<File> fileList = (List<File>)res[0];
		// res[1] holds the output text of the first failed ffmpeg run, or null when every run
		// exited OK, so a fully successful capture clears any earlier error2.
		uriEntity.error2 = (String)res[1];
		
		// Resizing happens only when the capture is larger than the thumbnail in both width and
		// height; if either side is within the limit, the captures themselves are listed as
		// thumbnails and imageFiles is left unchanged.
		if (vcp.width > XfilConstants.thumbnailResolution.width && vcp.height > XfilConstants.thumbnailResolution.height) {
			
			uriEntity.imageFiles = toFileNameCsv(fileList);
			
			//キャプチャ画像をサムネイルへリサイズして保存
			List<String> fileNameList = new ArrayList<String>();
			// File i is paired with start time i, which holds only while capture_L3 adds one file
			// per run in start-time order; the loop follows fileList, so a run cut short by a
			// failure yields fewer thumbnails.
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				long startTimeMillis = startTimeMillisList.get(i);
				
				BufferedImage sourceImage = AwtImageUtil.loadImage(file);
				BufferedImage resizedImage = AwtImageUtil.resizeImage(sourceImage, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height);
				
				String extention = AwtImageUtil.ImageFileType.JPG.extentions[0];
				String fileName = XfilUtil.createFileName(startTimeMillis, XfilConstants.thumbnailResolution.width, XfilConstants.thumbnailResolution.height, uriEntity.id, extention, imputFile.getName());
				File destFile = new File(dir, fileName);
				AwtImageUtil.outputImageJpg(resizedImage, destFile, 1.0f);
				
				fileNameList.add(fileName);
			}
			
			//カンマ区切りのファイル名文字列へ変換
			uriEntity.thumbnailFiles = BcCsvUtil.toCsv(fileNameList);
			
		} else {
			//キャプチャ画像がサムネイル画像サイズを超えないため、そのまま登録
			uriEntity.thumbnailFiles = toFileNameCsv(fileList);
		}
	}

	
	
	/*----------------------------------------------------------------------------------------*/
	/*   インターナル処理 第3レベル：3度目の処理単位                                                    */
	/*----------------------------------------------------------------------------------------*/
	
	/** キャプチャ 第3レベル  */
	protected Object[] capture_L3(XfilUriEntity uriEntity, File imputFile, XfilVideoCaptureParameter videoCaptureParameter, List<Long> startTimeMillisList, File dir) throws Exception {
		
		List<File> resultFileList = new ArrayList<File>();	//返却値リスト
		BcProcessExecutor.BcProcessResult processResultErr = null;
		
		for (int i = 0; i < startTimeMillisList.size(); i++) {
			
			Long startTimeMillis = startTimeMillisList.get(i);
			
			//キャプチャ画像ファイル名を生成
			String extention = AwtImageUtil.ImageFileType.JPG.extentions[0];
			String fileName = XfilUtil.createFileName(startTimeMillis, videoCaptureParameter.width, videoCaptureParameter.height, uriEntity.id, extention, imputFile.getName());
			
			File outputFile = new File(dir, fileName);
			getLogger().debug("outputFile=" + outputFile.getPath());
			BcFileUtil.makeParent(outputFile);
			BcFileUtil.deleteIfExists(outputFile);
			
			//ffmpeg実行
			Object[] res = executeFfmpeg(uriEntity, imputFile, startTimeMillis, videoCaptureParameter, outputFile.getPath());
			
			BcProcessExecutor.BcProcessResult processResult = (BcProcessExecutor.BcProcessResult)res[0];
			// The first run with a non-OK exit code stops the loop; captures already made are
			// still returned, alongside that run's output as the error text.
			if (processResult.exitValue != AfbConstants.ExitCode.OK.code) {
				processResultErr = processResult;
				break;
			}
			
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>)res[1];
			if (fileList != null) {
				resultFileList.addAll(fileList);
			}
		}
		
		String err = null;
		if (processResultErr != null) {
			err = processResultErr.out;
		}
		Object[] res = {resultFileList, err};
		
		return res;
	}
	
	protected String toFileNameCsv(List<File> fileList) throws Exception {
		// A null or empty list gives null rather than an empty string, so an entity with no
		// captures ends up with a null file list.
		if (BcCollectionUtil.isEmpty(fileList)) return null;

		List<String> fileNameList = new ArrayList<String>();
		for (File file : fileList) {
			fileNameList.add(file.getName());
		}
		
		String fileNameCsv = BcCsvUtil.toCsv(fileNameList);
		
		return fileNameCsv;
	}

	/**
	 * ffmpegを実行する
	 * @param uriEntity 対象エンティティ
	 * @param imputFile 入力ファイル
	 * @param startTimeMillis キャプチャを開始する時間
	 * @param videoCaptureParam 動画キャプチャパラメータ
	 * @param outputPath 出力するファイルパス
	 * @return Object配列[0]実行結果、[1]実行で出力された画像ファイルリスト
	 */
	public Object[] executeFfmpeg(XfilUriEntity uriEntity, File imputFile, long startTimeMillis, XfilVideoCaptureParameter videoCaptureParam, String outputPath) throws Exception {
		
		FfpegParam ffpegParam = new FfpegParam();
		ffpegParam.inputPath = imputFile.getPath();
		ffpegParam.outputPath = outputPath;
		ffpegParam.startTimeMillis = startTimeMillis;
		
		//経過時間（elapsedTime）文字
		if (videoCaptureParam.elapsedTime) {
			ffpegParam.ffpegTextList = new ArrayList<FfpegText>();
			FfpegText ffpegText = new FfpegText();
			
			// Pixel gap between the caption and the frame edge, used by the left, right, top and
			// bottom alignments.
			final int margin = 10;
			
			//経過時間を表示：水平位置（左、中、右）
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 0) {
				//中央配置の場合
				//x=(w-tw)/2
				ffpegText.x = "(w-tw)/2";
			} 
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 2) {
				//左揃えの場合
				ffpegText.x = margin + "";			//x=左からのマージン
			}
			if (videoCaptureParam.elapsedTimeHorizontalPositionId == 4) {
				//右揃えの場合
				//x=w-tw-右からのマージン
				ffpegText.x = "w-tw-" + margin;
			} 
			
			//経過時間を表示：垂直位置（天、中、地）
			if (videoCaptureParam.elapsedTimeVerticalPositionId == 0) {
				//垂直中央揃えの場合
				//y=(h-th)/2
				ffpegText.y = "(h-th)/2";
			} else if (videoCaptureParam.elapsedTimeVerticalPositionId == 1) {
				//垂直上揃えの場合
				ffpegText.y = margin + "";			//y=上からのマージン
			} else if (videoCaptureParam.elapsedTimeVerticalPositionId == 3) {
				//垂直下揃えの場合
				//y=h-th-下からのマージン
				ffpegText.y = "h-th-" + margin;
			}
			
			//経過時間を表示：フォントサイズ
			ffpegText.fontSize = 20;
			
			//経過時間を表示：文字色
			ffpegText.fontColor = Color.WHITE;
			
			//経過時間の文字列を生成
			ffpegText.text = BcTimeUtil.toDurationString(ffpegParam.startTimeMillis);
			// ffmpeg filter options are separated by ':', so each colon in the caption is escaped;
			// a caption of 1:05 is passed as 1\:05.
			ffpegText.text = ffpegText.text.replace(":", "\\:");
			
			ffpegText.borderw = 1;
			ffpegText.borderColor = Color.BLACK;
			
			ffpegParam.ffpegTextList.add(ffpegText);
		}

		XfilVideoUtil.setParam(videoCaptureParam, ffpegParam);
		
		//ffmpeg実行
		Object[] res = XfilVideoUtil.executeFfmpeg(FfmpegHelper.getInstance(), ffpegParam);
		return res;
	}
}
