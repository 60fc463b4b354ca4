/*
 * Background task that tags entities that have no tag. It first waits, polling once a second,
 * until the file-handle tasks stop running, then keeps asking the DAO for the next untagged entity
 * not in its exclusion list, and ends when none is left. Each entity is checked against the lock
 * manager, tagged, saved and committed on its own, and the session is closed when the task ends.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcLockManger;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.task.TskAbstractCallable2;

/**
 * タグ作成タスク: タグの無いエンティティに、ファイル名 (拡張子を除く) と親フォルダの名前の語をタグ (CSV) として付ける。
 * テキストとサムネイルの作成が終わるのを待ってから始め (同じエンティティを同時に書かないように)、タグの無いものが
 * 無くなれば終わる。
 */
public class XfilTagCreateTask extends TskAbstractCallable2 {

	/** フューチャ */
	public Future future;

	/** ワーク用データソースセッション */
	DtsSession dtsSessionWk;

	/** URIエンティティ DAO */
	XfilUriEntityDAO uriEntityDao;

	/** 語の最小の長さ */
	static final int WORD_LENGTH_MIN = 2;

	@Override
	protected Object taskProcess() throws Exception {
		try {
			while (XfilServerUtil.getInstance().isFileHandleRunning()) {
				Thread.sleep(1000);
			}
			// 失敗したものと使用中のものは、この実行では再び取らない
			List<Long> exceptEntityIdList = new ArrayList<>();
			while (true) {
				XfilUriEntity uriEntity = uriEntityDao.getForTag(dtsSessionWk, -1, exceptEntityIdList.stream().mapToLong(Long::longValue).toArray());
				if (uriEntity == null) {
					break;
				}
				// A non-null result means the entity is locked; its ID is excluded and the loop
				// moves on without touching it.
				XfilUriEntity lockedEntity = EtcLockManger.getInstance().check(uriEntity, uriEntity.id);
				if (lockedEntity != null) {
					exceptEntityIdList.add(lockedEntity.id);
					continue;
				}
				try {
					uriEntity.tag = createTag(uriEntity);
					uriEntityDao.putEntity(dtsSessionWk, uriEntity);
					// Committing per entity means a later error rolls back only the entity in
					// hand.
					dtsSessionWk.commit();
				} catch (Exception ex) {
					getLogger().error(ex);
					dtsSessionWk.rollback();
					exceptEntityIdList.add(uriEntity.id);
				} finally {
					// Runs after success and failure alike, so the lock is released even when
					// saving fails.
					EtcLockManger.getInstance().remove(uriEntity.getClass(), uriEntity.id, this);
				}
			}
		} finally {
			// Closed in finally, so the session is released even if waiting or a DAO call throws.
			dtsSessionWk.close();
		}
		getLogger().debug(getName() + " finished.");
		return null;
	}

	/**
	 * 名前と親フォルダの名前を英数字 (と日本語の文字) 以外で区切った語 (小文字、重複なし) の CSV。語が無ければ空文字。
	 * 例: "/data/Trip 2024/beach_photo.jpg" は "beach,photo,trip,2024"。
	 */
	static String createTag(XfilUriEntity uriEntity) throws Exception {
		Set<String> tagSet = new LinkedHashSet<>();
		String parentName = uriEntity.directory == null ? "" : new File(uriEntity.directory).getName();
		for (String text : new String[] { BcFileUtil.getBaseName(uriEntity.name), parentName }) {
			// Splits on runs of characters that are neither letters nor digits in any script;
			// "IMG_0001" gives "img" and "0001", and one-character words are then dropped.
			for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
				if (word.length() >= WORD_LENGTH_MIN) {
					tagSet.add(word);
				}
			}
		}
		// LinkedHashSet keeps first-seen order and drops repeats, so a word in both the file and
		// folder name appears once.
		return BcCsvUtil.toCsv(tagSet);
	}
}
