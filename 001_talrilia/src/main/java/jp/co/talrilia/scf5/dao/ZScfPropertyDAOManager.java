/*
 * Keeps one ScfAbstractIntPropertyDAO per table name in a concurrent map, creating each one on
 * first use, so callers reach any integer-keyed property table by its name alone.
 */
package jp.co.talrilia.scf5.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * プロパティ表ごとのDAOを表の名前で管理する。
 */
public class ZScfPropertyDAOManager {

	private static final ZScfPropertyDAOManager instance = new ZScfPropertyDAOManager();

	private final Map<String, ScfAbstractIntPropertyDAO> daoMap = new ConcurrentHashMap<String, ScfAbstractIntPropertyDAO>();

	private ZScfPropertyDAOManager() {
	}

	public static ZScfPropertyDAOManager getInstance() {
		return instance;
	}

	/** 表のDAO (初回に作る) */
	public ScfAbstractIntPropertyDAO getDao(String tableName) {
		// On first use of a name, computeIfAbsent builds a TablePropertyDAO from it; later calls
		// with the same name get that same object back.
		return daoMap.computeIfAbsent(tableName, TablePropertyDAO::new);
	}

	/** 名前で指定した表のDAO */
	private static class TablePropertyDAO extends ScfAbstractIntPropertyDAO {
		private final String tableName;

		TablePropertyDAO(String tableName) {
			this.tableName = tableName;
		}

		@Override
		public String getTableName() {
			return tableName;
		}
	}
}
