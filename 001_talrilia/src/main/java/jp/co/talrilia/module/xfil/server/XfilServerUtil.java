/*
 * Shared server-side helper for the file indexer: tasks get their loggers, database sessions and
 * entity DAO here, and crawls, existence checks, text and thumbnail work, tagging and HLS segment
 * creation are started from here. Dropped crawlers go into a queue that the drag-and-drop task
 * group drains. After a crawl, startIndexTasks runs the existence check on the calling thread
 * before starting the file-handle and tag groups. Video segments are made one at a time on a
 * daemon executor, with two concurrent maps of pending and failed entity IDs so each video is
 * queued at most once. The index group map is cached until initForWeb reloads it.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfprobeHelper;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilIndexGroupDAO;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.scf5.dao.ZScfPropertyDAOManager;

/**
 * ファイラのサーバー側の共通処理: タスクのロガーとセッション、ファイルの点検、バックグラウンド処理
 * (クロール、テキストとサムネイル、存在確認、タグ、HLS セグメント) の開始、WEB のファイル一覧が使う情報。
 */
public class XfilServerUtil extends BcLoggableObject {

	/**
	 * Created eagerly at class load; the private constructor makes getInstance the only way to
	 * reach the shared queue, maps and executor.
	 */
	private static final XfilServerUtil instance = new XfilServerUtil();

	/** ファイル処理 (テキストとサムネイル) のタスクの数 */
	static final int FILE_HANDLE_TASK_COUNT = 2;

	/** ドロップされたファイルのクロール */
	final XfilDnDProcessingTaskGroup dndProcessingTaskGroup = new XfilDnDProcessingTaskGroup();

	/** ファイル処理 */
	final XfilFileHandleTaskGroup fileHandleTaskGroup = new XfilFileHandleTaskGroup();

	/** タグ作成 */
	final BcTagCreateTaskGroup tagCreateTaskGroup = new BcTagCreateTaskGroup();

	/** クロール待ちのクローラ (XfilDnDProcessingTask が取り出す) */
	final ConcurrentLinkedQueue<XfilCrawler> crawlerQueue = new ConcurrentLinkedQueue<>();

	/** HLS セグメントの作成待ちと作成中のエンティティ (ID から) */
	final Map<Long, XfilUriEntity> segmentTargetMap = new ConcurrentHashMap<>();

	/** セグメントを作れなかったエンティティ (ID から) */
	final Map<Long, XfilUriEntity> uriEntityErrorMap = new ConcurrentHashMap<>();

	/** セグメントを 1 つずつ作る */
	final ExecutorService segmentExecutor = Executors.newSingleThreadExecutor(runnable -> {
		// Thread factory for the single-thread segment executor; each job runs on a thread named
		// XfilSegment.
		Thread thread = new Thread(runnable, "XfilSegment");
		// As a daemon thread, the segment thread never keeps the JVM from exiting, even with jobs
		// still queued.
		thread.setDaemon(true);
		return thread;
	});

	/** インデックスグループ (ID から、initForWeb で読み直す) */
	private Map<Long, XfilIndexGroup> indexGroupMap;

	private XfilServerUtil() {
	}

	public static XfilServerUtil getInstance() {
		return instance;
	}

	/** タスクのロガー (既定のロガーにも書く) */
	public BcLogger createLogger(String name) {
		// Prefixes the name, so createLogger("FileExistenceCheckTask") gives a logger named
		// xfil.FileExistenceCheckTask.
		return BcLogUtil.createLogger("xfil." + name, true, false);
	}

	/**
	 * ファイラのデータベース ("main") のセッション。
	 * @param lendingTimeout 接続の貸出時間の上限 (ミリ秒、-1 は無制限)
	 */
	public DtsSession createDtsSession(Object owner, long lendingTimeout) throws Exception {
		// Each call opens a new session on the main factory; the caller owns it and must close it,
		// as the try-with-resources blocks in this class do.
		DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain().createSession(owner);
		// Every caller in this class passes -1, so none of its sessions has a lending limit.
		dtsSession.getConnection().setLendingTimeout(lendingTimeout);
		return dtsSession;
	}

	/** ファイルのエンティティ (表 xfil_entity) の DAO */
	public XfilUriEntityDAO getUriEntityDAO() {
		return XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
	}

	/**
	 * エンティティのファイルがあるか点検して記録する: 点検日時と状態 (BcConstants.Existence)、
	 * 無ければ見つからなかった日時 (既にあればそのまま)、あれば見つからなかった日時を消す。
	 * @return ファイルがあれば true
	 */
	public boolean checkFileExists(XfilUriEntity uriEntity, BcLogger logger) throws Exception {
		// Only the in-memory entity fields change here; the caller must save the entity to keep
		// the inspection result.
		boolean exists = Files.exists(XfilUtil.toPath(uriEntity));
		uriEntity.inspectionTimestamp = BcTimeUtil.createCalendar();
		if (exists) {
			uriEntity.inspectionStatus = BcConstants.Existence.TRUE.value;
			uriEntity.missingTimestamp = null;
		} else {
			logger.warning("Not found file:" + XfilUtil.toPath(uriEntity));
			uriEntity.inspectionStatus = BcConstants.Existence.FALSE.value;
			// Keeps the first time the file went missing: if checks on day 1 and day 3 both fail,
			// missingTimestamp stays at day 1 until a later check finds the file again.
			if (uriEntity.missingTimestamp == null) {
				uriEntity.missingTimestamp = BcTimeUtil.createCalendar();
			}
		}
		return exists;
	}

	/**
	 * ffmpeg と ffprobe の場所を設定 (xdts_property の ffmpegFilePath、ffprobeFilePath) から読む。
	 */
	void initFfmpeg(DtsSession dtsSession) throws Exception {
		String tableName = XdtsConstants.TableName.xdts_property.name();
		String ffmpeg = ZScfPropertyDAOManager.getInstance().getDao(tableName).getValue(dtsSession, XdtsConstants.Property.ffmpegFilePath.id);
		String ffprobe = ZScfPropertyDAOManager.getInstance().getDao(tableName).getValue(dtsSession, XdtsConstants.Property.ffprobeFilePath.id);
		// An empty setting skips setCommand, so the helper keeps the command it already had;
		// toReal turns alias paths into real ones.
		if (!BcStringUtil.isEmpty(ffmpeg)) {
			FfmpegHelper.getInstance().setCommand(AfbApplication.getInstance().toReal(ffmpeg));
		}
		if (!BcStringUtil.isEmpty(ffprobe)) {
			FfprobeHelper.getInstance().setCommand(AfbApplication.getInstance().toReal(ffprobe));
		}
	}

	/**
	 * クローラをクロール待ちに加え、ドロップされたファイルのクロールのタスクを始める。
	 */
	public void addCrawler(XfilCrawler crawler) throws Exception {
		// Queued before the group is started, so the started task finds the crawler when it polls.
		crawlerQueue.add(crawler);
		dndProcessingTaskGroup.start(1);
	}

	/** クロール待ちのクローラを 1 つ取り出す (無ければ null) */
	XfilCrawler pollCrawler() {
		// Returns null at once when the queue is empty instead of waiting.
		return crawlerQueue.poll();
	}

	/**
	 * クロールの後の処理を始める: インデックスグループのファイルの存在確認 (終わるまで待つ)、
	 * テキストとサムネイルの作成、その後のタグの作成。
	 */
	void startIndexTasks(DtsSession dtsSession, long indexGroupId) throws Exception {
		// Reloads the ffmpeg and ffprobe paths first, so the thumbnail work started below uses the
		// current settings.
		initFfmpeg(dtsSession);
		XfilFileExistenceCheckTask existenceCheckTask = new XfilFileExistenceCheckTask();
		existenceCheckTask.setLogger(createLogger("FileExistenceCheckTask"));
		existenceCheckTask.setName("FileExistenceCheckTask");
		existenceCheckTask.dtsSessionWk = createDtsSession(existenceCheckTask, -1);
		existenceCheckTask.uriEntityDao = getUriEntityDAO();
		existenceCheckTask.indexGroupId = indexGroupId;
		// call() runs the check on this thread, so the file-handle tasks below start only after it
		// returns.
		existenceCheckTask.call();

		// Both groups start together; XfilTagCreateTask holds off until isFileHandleRunning turns
		// false.
		fileHandleTaskGroup.start(FILE_HANDLE_TASK_COUNT);
		tagCreateTaskGroup.start(1);
	}

	/** テキストとサムネイルの作成が動いているか */
	public boolean isFileHandleRunning() {
		// Polled once a second by XfilTagCreateTask before it tags anything.
		return fileHandleTaskGroup.isRunning();
	}

	// ---------------- WEB のファイル一覧 ----------------

	/**
	 * WEB サーバーの開始の前に呼ぶ: ffmpeg の場所とインデックスグループを読み直し、セグメントの作成の失敗を忘れる。
	 */
	public void initForWeb() throws Exception {
		// The error map is cleared only after the reload succeeds, so a failed reload keeps the
		// earlier failures recorded.
		try (DtsSession dtsSession = createDtsSession(this, -1)) {
			initFfmpeg(dtsSession);
			// Nulled under the same lock as getIndexGroupMap, so the next call reads from the
			// database instead of the cache.
			synchronized (this) {
				indexGroupMap = null;
			}
			getIndexGroupMap(dtsSession);
		}
		uriEntityErrorMap.clear();
	}

	/**
	 * インデックスグループ (ID から、ID の順)。一度読んだら initForWeb まで使い回す。
	 * @param dtsSession null ならセッションを開いて読む
	 */
	public synchronized Map<Long, XfilIndexGroup> getIndexGroupMap(DtsSession dtsSession) throws Exception {
		// The map is built in a local variable and stored only at the end, so if the DAO throws,
		// the cache stays null and the next call tries again.
		if (indexGroupMap == null) {
			// LinkedHashMap keeps the order the DAO returns, which getRootFileList iterates in.
			Map<Long, XfilIndexGroup> map = new LinkedHashMap<>();
			if (dtsSession == null) {
				// With no session given, a short-lived one is opened and closed just for this
				// read.
				try (DtsSession session = createDtsSession(this, -1)) {
					for (XfilIndexGroup indexGroup : XfilIndexGroupDAO.getInstance().getList(session)) {
						map.put(indexGroup.id, indexGroup);
					}
				}
			} else {
				for (XfilIndexGroup indexGroup : XfilIndexGroupDAO.getInstance().getList(dtsSession)) {
					map.put(indexGroup.id, indexGroup);
				}
			}
			indexGroupMap = map;
		}
		return indexGroupMap;
	}

	/** 一覧の表示順の DAO の並べ方 */
	public XfilUriEntityDAO.Mode toDaoMode(XfilConstants.DisplayOrder displayOrder) {
		// Only Name, ID_DESC and LastModified have their own mode; every other display order falls
		// back to id order.
		switch (displayOrder) {
		case Name:
			return XfilUriEntityDAO.Mode.name;
		case ID_DESC:
			return XfilUriEntityDAO.Mode.idDesc;
		case LastModified:
			return XfilUriEntityDAO.Mode.lastModified;
		default:
			return XfilUriEntityDAO.Mode.id;
		}
	}

	/**
	 * インデックスグループの HLS セグメントの置き場所 (segment_directory の別名を実パスにしたもの)。
	 * グループが無いか置き場所が空なら ${APP}video_segment。
	 * @param dtsSession null ならセッションを開いて読む
	 */
	public File getSegmentDir(long indexGroupId, DtsSession dtsSession) throws Exception {
		XfilIndexGroup indexGroup = getIndexGroupMap(dtsSession).get(indexGroupId);
		// Example: a group whose segmentDirectory is null or empty, or an ID missing from the map,
		// both give ${APP}video_segment before toReal resolves it.
		String dir = indexGroup == null || BcStringUtil.isEmpty(indexGroup.segmentDirectory) ? "${APP}video_segment" : indexGroup.segmentDirectory;
		return new File(AfbApplication.getInstance().toReal(dir));
	}

	/** エンティティの HLS のプレイリストのファイル */
	public File getM3u8File(XfilUriEntity uriEntity, DtsSession dtsSession) throws Exception {
		// createSegment treats the parent folder of this playlist as the entity's own folder.
		return XfilUtil.getM3u8(uriEntity, getSegmentDir(uriEntity.indexGroupId, dtsSession));
	}

	/** インデックスグループのセグメントの置き場所 (ディスクの使用量を見せる。無ければ作る) */
	public List<File> getRootFileList(DtsSession dtsSession) throws Exception {
		List<File> fileList = new ArrayList<>();
		// Groups sharing one segment directory are listed once, since File.equals compares paths;
		// two groups with empty segmentDirectory both resolve to the default folder and give one
		// entry.
		for (Long indexGroupId : getIndexGroupMap(dtsSession).keySet()) {
			File dir = getSegmentDir(indexGroupId, dtsSession);
			if (!fileList.contains(dir)) {
				// A missing directory is created so its disk usage can be shown; the result of
				// mkdirs is not checked.
				dir.mkdirs();
				fileList.add(dir);
			}
		}
		return fileList;
	}

	/** ID のエンティティ (無ければ null) */
	public XfilUriEntity getUriEntity(long entityId) throws Exception {
		try (DtsSession dtsSession = createDtsSession(this, -1)) {
			return getUriEntityDAO().getById(dtsSession, entityId);
		}
	}

	/** セグメントを作れなかったエンティティ (ID から) */
	public Map<Long, XfilUriEntity> getUriEntityErrorMap() {
		// Returns the live concurrent map, not a copy, so callers see later failures and
		// initForWeb's clear.
		return uriEntityErrorMap;
	}

	/**
	 * 動画を HLS セグメントの作成待ちに加える (作成待ち、作成中、失敗済みのものは加えない)。1 つずつ順に作る。
	 * @param uriEntityList null なら何もしない
	 */
	public void addSegmentTarget(List<XfilUriEntity> uriEntityList) throws Exception {
		if (uriEntityList == null) {
			return;
		}
		for (XfilUriEntity uriEntity : uriEntityList) {
			// The error check comes first, so a video that failed once is skipped until initForWeb
			// clears the map; putIfAbsent then claims the ID atomically, so concurrent calls for
			// one video submit at most one job.
			if (uriEntityErrorMap.containsKey(uriEntity.id) || segmentTargetMap.putIfAbsent(uriEntity.id, uriEntity) != null) {
				continue;
			}
			// Jobs run one after another on the single segment thread, in the order submitted.
			segmentExecutor.submit(() -> {
				try {
					createSegment(uriEntity);
				} catch (Exception ex) {
					getLogger().error(ex);
					uriEntityErrorMap.put(uriEntity.id, uriEntity);
				} finally {
					// Removed only after the error map is updated, so there is no moment in which
					// a failed video could be queued again.
					segmentTargetMap.remove(uriEntity.id);
				}
				return null;
			});
		}
	}

	/**
	 * 動画の HLS セグメントを作る。作り終えるまでは一時フォルダに作り、最後にエンティティのフォルダへ移す。
	 * 置き場所のディスク使用率がインデックスグループの上限を超えていれば作らない (例外)。
	 */
	void createSegment(XfilUriEntity uriEntity) throws Exception {
		File m3u8File = getM3u8File(uriEntity, null);
		// An existing playlist means the segments are complete, because output only reaches the
		// entity folder by the final move.
		if (m3u8File.exists()) {
			return;
		}
		File segmentDir = getSegmentDir(uriEntity.indexGroupId, null);
		segmentDir.mkdirs();
		XfilIndexGroup indexGroup = getIndexGroupMap(null).get(uriEntity.indexGroupId);
		if (indexGroup != null && indexGroup.storageUsageLimit != null) {
			// Used space as a percentage of the disk holding the segment directory; total 500 GB
			// with 100 GB usable gives (500-100)*100/500 = 80.0, which exceeds a limit of 75 and
			// stops the job.
			double usage = (segmentDir.getTotalSpace() - segmentDir.getUsableSpace()) * 100d / segmentDir.getTotalSpace();
			if (usage > indexGroup.storageUsageLimit.doubleValue()) {
				throw new Exception("Storage usage " + String.format("%.1f%%", usage) + " is over the limit " + indexGroup.storageUsageLimit + "%: " + segmentDir);
			}
		}
		File entityDir = m3u8File.getParentFile();
		File workDir = new File(segmentDir, entityDir.getName() + ".work");
		// Removes anything left by an interrupted earlier run before ffmpeg writes into the work
		// folder.
		deleteDir(workDir);
		workDir.mkdirs();
		BcProcessExecutor.BcProcessResult result = FfmpegHelper.getInstance().createHls(XfilUtil.toFile(uriEntity).getPath(), workDir, m3u8File.getName());
		// A nonzero exit discards the partial output and throws with ffmpeg's output, which
		// addSegmentTarget logs and records.
		if (result.exitValue != 0) {
			deleteDir(workDir);
			throw new Exception("ffmpeg: exitValue=" + result.exitValue + " " + result.out);
		}
		// Clears any old entity folder so the move has a free target; the playlist appears at its
		// final path only once the whole folder is moved.
		deleteDir(entityDir);
		Files.move(workDir.toPath(), entityDir.toPath());
		getLogger().info("Segments created: " + m3u8File);
	}

	/** フォルダを中身ごと消す (無ければ何もしない) */
	static void deleteDir(File dir) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and delete removes the file itself; delete failures are ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}
}
