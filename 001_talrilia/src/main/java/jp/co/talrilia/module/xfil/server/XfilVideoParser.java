/*
 * Reads a video file's details and creates its thumbnails, saving the entity only when something
 * changed. parse first fills movie info while width is still negative, then captures thumbnails
 * through XfilVideoCaptureHelper when none are recorded and the duration is positive, so a freshly
 * probed video can get its thumbnails in the same call.
 */
package jp.co.talrilia.module.xfil.server;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfprobeHelper;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilVideoUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilVideoCaptureParameter;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;
import jp.co.talrilia.module.xfil.parser.XfilFileParser;

public class XfilVideoParser extends XfilFileParser {
	
	protected XfilVideoCaptureHelper videoCaptureHelper;
	
	public XfilVideoParser() {
		super();
		
		videoCaptureHelper = new XfilVideoCaptureHelper();
	}
	
	@Override
	public void setLogger(BcLogger logger) {
		super.setLogger(logger);
		
		// The helper is assigned only after super() returns, so a setLogger call arriving before
		// then finds it null.
		if (this.videoCaptureHelper != null) {
			this.videoCaptureHelper.setLogger(logger);
		}
	}
	
	@Override
	public void parse(XfilUriEntity uriEntity, File file) throws Exception {
		
		getLogger().info("file=" + file.getPath());
		
		int updateCnt = 0;
		
		//動画情報取得
		if (uriEntity.width < 0) {
			// Each step is skipped while its tool reports an error; the entity then stays as it
			// was and is saved only if the other step ran.
			if (FfprobeHelper.getInstance().getResult().hasError() == false) {
				XfilUtil.setMovieInfo(uriEntity, file);
				if (uriEntity.durationMillis <= 0) {
					uriEntity.error2 = "duration=" + uriEntity.durationMillis;
				}
				// Counted even when the duration comes out non-positive, so the error2 note still
				// gets saved.
				updateCnt++;
			}
		}
		
		//サムネイル作成
		if (uriEntity.thumbnailTimestamp == null && uriEntity.durationMillis > 0) {
			if (FfmpegHelper.getInstance().getResult().hasError() == false) {
				createThumbnail(uriEntity);
				updateCnt++;
			}
		}
		
		if (updateCnt > 0) {
			uriEntityDao.putEntity(dtsSessionWk, uriEntity);
			dtsSessionWk.commit();
		}
	}
	
	protected void createThumbnail(XfilUriEntity uriEntity) throws Exception {
		
		XfilVideoCaptureParameter videoCaptureParameter = null;
		//サムネイル画像作成
		try {
			
			//XfilUriEntityにキャプチャ条件（XfilVideoCaptureParameter）が登録されている場合、それを利用する。
			if (BcStringUtil.isEmpty(uriEntity.videoCaptureParameter)) {
				XfilConfigVideo videoCaptureCondition = XfilVideoUtil.createVideoConfigDefault();
				videoCaptureParameter = XfilVideoUtil.toVideoCaptureParameter(videoCaptureCondition);
			} else {
				videoCaptureParameter = JacksonUtil.getObjectMapper().readValue(uriEntity.videoCaptureParameter, new TypeReference<XfilVideoCaptureParameter>() {});
			}
		} catch (Exception ex) {
			getLogger().error(ex);
			XfilConfigVideo videoCaptureCondition = XfilVideoUtil.createVideoConfigDefault();
			videoCaptureParameter = XfilVideoUtil.toVideoCaptureParameter(videoCaptureCondition);
		}
		
		final File dir = XfilUtil.getThumbnailDir(uriEntity.id);
		videoCaptureHelper.capture(uriEntity, videoCaptureParameter, dir);
	}
	
	protected void initThumbnail() throws Exception {
		long entityId = -1;
		long crawlId = -1;
		List<XfilUriEntity> uriEntityList = uriEntityDao.getList(dtsSessionWk, XfilUriEntityDAO.Mode.id, entityId, -1L, crawlId, null, null, null, null, -1, false);
		getLogger().info("ファイル数=" + uriEntityList.size());
		
		for (int i = 0; i < uriEntityList.size(); i++) {
			XfilUriEntity uriEntity = uriEntityList.get(i);
			// Clearing thumbnailTimestamp lets parse capture each entity again, and error2 is
			// cleared so old failures do not linger.
			uriEntity.thumbnailTimestamp = null;
			uriEntity.error2 = null;
		}
		
		getLogger().info("永続化中...");
		uriEntityDao.putEntityCollection(dtsSessionWk, uriEntityList);
		dtsSessionWk.commit();
	}
	
	public void snapshotOrig(XfilUriEntity uriEntity) throws Exception {
		//入力ファイル
		XfilUtil.toFile(uriEntity);
		
		// The task is given its entity: nothing else would tell it which file to read.
		SnapshotTask snapshotTask = new SnapshotTask(uriEntity);

		XfilUtil.toUri(uriEntity);
		XfilUtil.getThumbnailDir(uriEntity.id);

		
	    ExecutorService executorService = Executors.newCachedThreadPool();
	    Future<?> future = executorService.submit(snapshotTask);
	    // Waits for the snapshot task; if it fails, get throws and the timestamp is not set.
	    future.get();
	    
		uriEntity.thumbnailTimestamp = BcTimeUtil.createCalendar();
	}
}
