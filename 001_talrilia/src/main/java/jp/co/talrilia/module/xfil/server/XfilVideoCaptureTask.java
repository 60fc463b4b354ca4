/*
 * Works through the entities due for thumbnail work, one at a time, until the database has nothing
 * left to give. taskProcess fetches the next entity, checks it with EtcLockManger, skips it when
 * another holder is found, and otherwise hands it to proc1, which picks a parser by file extension
 * and lets it read the file and save the results. Each task owns its sessions, DAO and parser
 * instances, which XfilVideoCaptureTaskGroup assigns before starting it.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcLockManger;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.parser.XfilFileParser;
import jp.co.talrilia.module.xfil.parser.XfilMsExcelParser;
import jp.co.talrilia.module.xfil.parser.XfilMsPowerPointParser;
import jp.co.talrilia.module.xfil.parser.XfilMsPublisherParser;
import jp.co.talrilia.module.xfil.parser.XfilMsVisioParser;
import jp.co.talrilia.module.xfil.parser.XfilMsWordParser;
import jp.co.talrilia.poi.PoiConstants;
import jp.co.talrilia.task.TskAbstractCallable2;

public class XfilVideoCaptureTask extends TskAbstractCallable2 {
			
	/**
	 * Set by the group when the task is submitted; taskProcess sets it to null when it stops for
	 * lack of work.
	 */
	public Future future;
	DtsSession dtsSessionMain;
	DtsSession dtsSessionWk;
	XfilUriEntityDAO uriEntityDao;
	boolean initThumbnail = true;
	
	
	XfilVideoParser videoParser = new XfilVideoParser();
	XfilMsExcelParser msExcelParser = new XfilMsExcelParser();
	XfilMsWordParser msWordParser = new XfilMsWordParser();
	XfilMsPowerPointParser msPowerPointParser = new XfilMsPowerPointParser();
	XfilMsPublisherParser msPublisherParser = new XfilMsPublisherParser();
	XfilMsVisioParser msVisioParser = new XfilMsVisioParser();
	
	/**
	 * Counts consecutive empty fetches; as a field, its value carries over between calls of
	 * taskProcess.
	 */
	int waitCnt = 0;
	
	@Override
	public Object taskProcess() throws Exception {
		
		// Id passed to getForThumbnail to exclude an entity found in use; reset to -1 after each
		// processed entity and each empty fetch.
		long exceptEntityId = -1L;
		
		while (true) {
			
			//サムネイル作成対象を取得
			XfilUriEntity uriEntity = (XfilUriEntity)uriEntityDao.getForThumbnail(dtsSessionWk, -1L, exceptEntityId);
			// The first empty fetch waits 3 seconds and retries without exclusion; a second one in
			// a row ends the loop, so the task stops after about 3 seconds without work.
			if (uriEntity == null) {
				waitCnt++;
				if (waitCnt > 1) {
					future = null;
					break;
				}
				Thread.sleep(3000L);
				exceptEntityId = -1;
				continue;
			}
			waitCnt = 0;
			
			//既に使用中であるかどうかをチェック
			XfilUriEntity preFa = EtcLockManger.getInstance().check(uriEntity, uriEntity.id);
			// A null result is taken to mean the entity is free; otherwise its id is excluded from
			// the next fetch, so the loop moves on instead of fetching the same entity again.
			if (preFa == null) {
				//使用中でないので処理する。
				
				try {
					proc1(uriEntity);
				} catch (Exception ex) {
					getLogger().error(ex);
				} finally {
					//ロック解除
					EtcLockManger.getInstance().remove(uriEntity.getClass(), uriEntity.id);
				}
			
				exceptEntityId = -1;
				continue;
			} else {
				exceptEntityId = preFa.id;
				continue;
			}
		}
		
		return null;
	}
	
	protected void proc1(XfilUriEntity uriEntity) throws Exception {
		//適切なXfilFileParserを取得する。
		XfilFileParser fileParser = getFileParser(uriEntity.extention);
		if (fileParser != null) {
			File file = XfilUtil.toFile(uriEntity);
			if (file.exists()) {
				//ファイル情報取得
				fileParser.setLogger(getLogger());
				// The parsers are fields reused for every entity, so the logger and sessions are
				// handed over again before each parse.
				fileParser.setResource(dtsSessionMain, dtsSessionWk, uriEntityDao);
				fileParser.parse(uriEntity, file);
			} else {
				uriEntity.missingTimestamp = BcTimeUtil.createCalendar();
				
				uriEntityDao.putEntity(dtsSessionWk, uriEntity);
				dtsSessionWk.commit();
			}
		} else {
			getLogger().warning("No FileParser.");
		}
	}
	
	protected void initThumbnail() throws Exception {
		long entityId = -1;
		long crawlId = -1;
		List<XfilUriEntity> uriEntityList = uriEntityDao.getList(dtsSessionWk, XfilUriEntityDAO.Mode.id, entityId, -1L, crawlId, null, null, null, null, -1, false);
		getLogger().info("ファイル数=" + uriEntityList.size());
		
		for (int i = 0; i < uriEntityList.size(); i++) {
			XfilUriEntity uriEntity = uriEntityList.get(i);
			// Clearing thumbnailTimestamp makes every entity eligible again for
			// XfilVideoParser.parse, which captures only when it is null; all are saved in one
			// batch and committed once.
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
	    // Blocks until the snapshot task finishes; a failure inside it surfaces as an
	    // ExecutionException and leaves thumbnailTimestamp unset.
	    future.get();
	    
		uriEntity.thumbnailTimestamp = BcTimeUtil.createCalendar();
	}
	
	protected XfilFileParser getFileParser(String extention) throws Exception {
		XfilFileParser fileParser = null;
		
		// Movie extensions are checked first; the rest are matched by name without case, so "DOCX"
		// selects the Word parser. A vsd or unknown extension returns null, which proc1 logs as a
		// warning.
		if (XfilUtil.isTargetExtention(XfilConstants.getMovieExtentionList(), extention)) {
			fileParser = videoParser;
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.xls.name(), extention) || BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.xlsx.name(), extention)) {
			fileParser = msExcelParser;
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.doc.name(), extention) || BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.docx.name(), extention)) {
			fileParser = msWordParser;
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.ppt.name(), extention) || BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.pptx.name(), extention)) {
			fileParser = msPowerPointParser;
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.pub.name(), extention)) {
			fileParser = msPublisherParser;
		} else if (BcStringUtil.equalsIgnoreCase(PoiConstants.Extention.vsd.name(), extention)) {
			//Visioは対象パーサなし
		}
		
		return fileParser;
	}
}
