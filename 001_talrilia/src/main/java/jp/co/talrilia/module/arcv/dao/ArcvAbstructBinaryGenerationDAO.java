/*
 * DAO for generation rows that finds the generation whose ID range holds a binary data ID. The
 * whole table is read once, ordered by binary_id_from, and kept in this instance. Later lookups
 * then search only the list in memory.
 */
package jp.co.talrilia.module.arcv.dao;

import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.arcv.model.ArcvBinaryGeneration;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * バイナリデータの世代の DAO. 表の名前は使う側が setTableName で決める.
 */
public class ArcvAbstructBinaryGenerationDAO extends OrmAbstractDAO<ArcvBinaryGeneration> {

	/** 読んだ世代 (初回に表の全行を読む) */
	private List<ArcvBinaryGeneration> generationList;

	public ArcvAbstructBinaryGenerationDAO() {
		super(new ArcvBinaryGeneration[0]);
	}

	/**
	 * バイナリデータIDを範囲に含む世代を返す. 世代の表は初回だけ読み、以後は読んだものを使う.
	 *
	 * @param session セッション
	 * @param binaryId バイナリデータID
	 * @return 世代、無ければ null
	 * @throws Exception 例外
	 */
	public synchronized ArcvBinaryGeneration getByBinaryId_Cash(DtsSession session, long binaryId) throws Exception {
		// Loaded on the first call and never reloaded, so rows added or changed later are not seen
		// by this instance; synchronized keeps two threads from both loading.
		if (generationList == null) {
			generationList = getEntityList(session, "SELECT " + getPersistenceProxy().createSelectColumnPhrase(getEntityClass())
					+ " FROM " + getTableName() + " ORDER BY binary_id_from");
		}
		for (ArcvBinaryGeneration generation : generationList) {
			// Both ends are inclusive: a range from 1 to 1000 matches IDs 1 and 1000. If ranges
			// overlapped, the one with the lowest binary_id_from would win.
			if (generation.binaryIdFrom <= binaryId && binaryId <= generation.binaryIdTo) {
				return generation;
			}
		}
		return null;
	}
}
