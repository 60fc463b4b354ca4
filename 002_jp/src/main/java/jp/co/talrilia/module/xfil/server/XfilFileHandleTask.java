/*
 * Runs file handlers over stored URI entities, one at a time, until none are left. taskProcess_L2
 * fetches the next entity through getForThumbnail, locks it through the lock manager and calls
 * fileHandling. fileHandling checks that the file still exists, runs the matching handler on a
 * separate thread under the configured timeout, then stamps and saves the entity. taskProcess
 * closes both sessions afterwards, logging close failures rather than throwing them.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcLockManger;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.filehandler.XfilFileHandler;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.task.TskAbstractCallable;
import jp.co.talrilia.task.TskAbstractCallable2;

/**
 * <pre>
 * ファイル処理タスク
 * </pre>
 *
 */
public class XfilFileHandleTask extends TskAbstractCallable2 {

	/* フューチャ */
	public Future future;
	
	/** メインデータソースセッション */
	DtsSession dtsSessionMain;
	
	/** ワーク用データソースセッション */
	DtsSession dtsSessionWk;
	
	/** URIエンティティ DAO */
	XfilUriEntityDAO uriEntityDao;
	
	/** ファイルハンドラMap */
	Map<String, XfilFileHandler> handlerMap = new ConcurrentHashMap<String, XfilFileHandler>();
	
	/** 待機回数 */
	int waitCnt = 0;
	
	@Override
	public Object taskProcess() throws Exception {
		try {
			taskProcess_L2();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				dtsSessionMain.close();
				dtsSessionMain = null;
			} catch (Exception e) {
				getLogger().error(e);
			}
			try {
				dtsSessionWk.close();
				dtsSessionWk = null;
			} catch (Exception e) {
				getLogger().error(e);
			}
		}
		
		getLogger().debug(getName() + "finished.");
		return null;
	}
	
	protected void taskProcess_L2() throws Exception {
		long exceptEntityId = -1;
		while (true) {
			XfilUriEntity uriEntity = (XfilUriEntity)uriEntityDao.getForThumbnail(dtsSessionWk, -1, exceptEntityId);
			if (uriEntity == null) {
				waitCnt++;
				// Two empty fetches in a row end the task. The first sets waitCnt to 1 and sleeps
				// 3 seconds; the second makes it 2 and breaks. Any entity found resets the count.
				if (waitCnt > 1) {
					break;
				}
				// 処理対象URIがなかった場合は一定時間待機
				Thread.sleep(3000);
				exceptEntityId = -1;
				continue;
			}
			waitCnt = 0;
			
			// A non-null result means the entity is already held elsewhere. Its id becomes the
			// exclusion on the next fetch, so a different entity can be picked.
			XfilUriEntity lockedEntity = EtcLockManger.getInstance().check(uriEntity, uriEntity.id);
			if (lockedEntity == null) {
				try {
					fileHandling(uriEntity);
				} catch (Exception e) {
					getLogger().error(e);
					// On failure, the error text and the current existence result are saved so the
					// entity is stored with its error.
					uriEntity.error1 = e.toString();
					try {
						XfilServerUtil.getInstance().checkFileExists(uriEntity, getLogger());
						uriEntityDao.putEntity(dtsSessionWk, uriEntity);
						dtsSessionWk.commit();
					} catch (Exception x) {
						getLogger().error(x);
					}
					exceptEntityId = uriEntity.id;
				} finally {
					EtcLockManger.getInstance().remove(uriEntity.getClass(), uriEntity.id, this);
				}
				exceptEntityId = -1;
			} else {
				exceptEntityId = lockedEntity.id;
			}
		}
		
		
	}
	
	
	protected void fileHandling(XfilUriEntity uriEntity) throws Exception {
		Path path = XfilUtil.toPath(uriEntity);
		getLogger().info("fileHandling:path=" + path);
		
		// A trace file left by an earlier attempt on this entity holds that attempt's error. It
		// becomes error1 and is deleted before the file is handled again.
		File traceFile = new File(AfbApplication.getInstance().getTempDir(), "entity_" + uriEntity.id + ".trace");
		if (traceFile.exists()) {
			String trace = BcFileUtil.readAsString(traceFile);
			if (!BcStringUtil.isEmpty(trace)) {
				uriEntity.error1 = trace;
			}
			traceFile.delete();
		}
		
		
		
		boolean exists = XfilServerUtil.getInstance().checkFileExists(uriEntity, getLogger());
		// A missing file is saved with the existence result and is not passed to a handler.
		if (!exists) {
			uriEntityDao.putEntity(dtsSessionWk, uriEntity);
			dtsSessionWk.commit();
			return;
		}
		
		XfilFileHandlerManager fileHandlerManager = XfilFileHandlerManager.getInstance();
		XfilFileHandler fileHandler = fileHandlerManager.getFileHandler(dtsSessionWk, uriEntity.name, uriEntity.size, uriEntity.handleConfigId, handlerMap);
		if (fileHandler != null) {
			InnerCallable innerCallable = new InnerCallable();
			innerCallable.setLogger(getLogger());
			innerCallable.uriEntity = uriEntity;
			innerCallable.path = path;
			innerCallable.fileHandler = fileHandler;
			innerCallable.monitor.lock();
			ExecutorService ecutorService = Executors.newSingleThreadExecutor();

			// The future is set before the callable can start, since the handler reads it through
			// isDoneException from its first step.
			FutureTask<Object> futureTask = new FutureTask<>(innerCallable);
			innerCallable.future = futureTask;
			ecutorService.execute(futureTask);
			ecutorService.shutdown();
			try {
				// With timeoutSec 30, the wait ends after 30 seconds with an exception whose text
				// goes to the trace file and to error1. A value of 0 or less waits without limit.
				if (fileHandler.getFileHandlingConfig().timeoutSec > 0) {
					innerCallable.future.get(fileHandler.getFileHandlingConfig().timeoutSec, TimeUnit.SECONDS);
				} else {
					innerCallable.future.get();
				}
			} catch (Exception e) {
				getLogger().error(e);
				BcFileUtil.makeParent(traceFile);
				BcFileUtil.save(traceFile, e.toString());
				uriEntity.error1 = e.toString();
			} finally {
				// Cancelling with interrupt stops a handler that is still running after a timeout.
				innerCallable.future.cancel(true);
			}
			innerCallable.monitor.sync();
		}
		
		// This is also reached after a handler failure or when no handler matched, so the entity
		// is stamped and saved either way. The trace file is deleted only after the commit
		// succeeds.
		uriEntity.thumbnailTimestamp = BcTimeUtil.createCalendar();
		uriEntityDao.putEntity(dtsSessionWk, uriEntity);
		
		dtsSessionWk.commit();
		
		BcFileUtil.deleteIfExists(traceFile);
		
	}
	
	/**
	 * 内部コーラブル
	 *
	 */
	class InnerCallable extends TskAbstractCallable {
		/** フューチャ */
		Future future;
		
		/** URIエンティティ */
		XfilUriEntity uriEntity;
		
		/** ファイルパス */
		Path path;
		
		/** ファイルハンドラ */
		XfilFileHandler fileHandler;
		
		/** モニター */
		BcMonitor monitor = new BcMonitor();
		
		/**
		 * Runs the handler on its own thread and hands it the logger and the future, so the
		 * handler can see cancellation. The monitor is unlocked when the run ends, however it
		 * ends.
		 */
		@Override
		protected Object taskProcess() throws Exception {
			try {
				fileHandler.setLogger(getLogger());
				fileHandler.setFuture(future);
				fileHandler.handle(uriEntity, path);
			} catch (Exception e) {
				throw e;
			} finally {
				monitor.unLock();
			}
			
			return null;
		}
		
	}

}
