/*
 * Reads and writes saved SQL rows through the shared ORM base class. It reads only through the
 * view named in VIEW_NAME, and it looks up, deletes and assigns numbers by data id. putEntity
 * gives a new data id from the sequence before handing the entity to the base class. Every read
 * goes through select, which binds the caller's parameters in order and sorts by group, name and
 * id.
 */
package jp.co.talrilia.module.xdts.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;

/**
 * 保存したSQLの表 xdts_custom_sql のDAO。読むのは現行の行 (ビュー xdts_custom_sql__v1)、
 * SQLはデータID (id) で引く。
 */
public class XdtsCustomSqlDAO extends OrmAbstractDAO<XdtsCustomSql> {

	/** 現行の行のビュー */
	private static final String VIEW_NAME = "xdts_custom_sql__v1";

	/**
	 * Built eagerly when the class loads; getInstance always returns this one object.
	 */
	private static final XdtsCustomSqlDAO instance = new XdtsCustomSqlDAO();

	private XdtsCustomSqlDAO() {
		super(new XdtsCustomSql[] {});
	}

	public static XdtsCustomSqlDAO getInstance() {
		return instance;
	}

	/**
	 * 保存する。データIDが0以下なら新しいデータIDを付ける。オブジェクトIDが0以下なら新しい行を追加し、
	 * そうでなければその行を更新する。
	 */
	@Override
	public int putEntity(DtsSession dtsSession, int userId, XdtsCustomSql entity) throws Exception {
		if (entity.getDataId() <= 0) {
			// The sequence key is the table name plus ".id", and the long result is narrowed to
			// int. The base class then writes the entity with this data id already set.
			entity.setDataId((int) OrmSequenceDAO.getInstance().generateNumber(dtsSession, getTableName() + ".id"));
		}
		return super.putEntity(dtsSession, userId, entity);
	}

	/**
	 * @param entityId データID
	 * @return データIDのSQL。無ければ null
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <X> X getById(DtsSession dtsSession, long entityId) throws Exception {
		// Looks up by data id, not object id; if several current rows share it, the first in
		// group_, name_, id order is returned.
		List<XdtsCustomSql> list = select(dtsSession, "id = ?", entityId);
		// The unchecked cast means the caller's X must accept XdtsCustomSql, or a
		// ClassCastException is raised at the caller's assignment.
		return list.isEmpty() ? null : (X) list.get(0);
	}

	/**
	 * @return プロファイルの同じ名前のSQL。無ければ null
	 */
	public XdtsCustomSql getByName(DtsSession dtsSession, int profileId, String name) throws Exception {
		List<XdtsCustomSql> list = select(dtsSession, "profile_id = ? AND name_ = ?", profileId, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return プロファイルのSQL (グループ、名前の順)
	 */
	public List<XdtsCustomSql> getList(DtsSession dtsSession, int profileId) throws Exception {
		return select(dtsSession, "profile_id = ?", profileId);
	}

	/**
	 * データIDのSQL (すべての行) を削除する。
	 * @return 削除した行数
	 */
	@Override
	public int deleteEntity(DtsSession dtsSession, XdtsCustomSql entity) throws Exception {
		// Deletes from the table itself rather than the view, so every row with this data id goes,
		// not only the current one.
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement("DELETE FROM " + getTableName() + " WHERE id = ?")) {
			stmt.setInt(1, entity.getDataId());
			return stmt.executeUpdate();
		}
	}

	/** 現行の行から条件に合うものを読む */
	private List<XdtsCustomSql> select(DtsSession dtsSession, String where, Object... params) throws Exception {
		// The where text is joined into the SQL as written, so callers pass fixed fragments with ?
		// placeholders and supply the values in params.
		String query = "SELECT " + String.join(", ", getColumnNameList(null)) + " FROM " + VIEW_NAME + " WHERE " + where
			+ " ORDER BY group_, name_, id";
		List<XdtsCustomSql> list = new ArrayList<XdtsCustomSql>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds to the first ?.
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row is mapped onto a fresh entity by the base class's persistence
					// proxy, using the column list built above.
					list.add(getPersistenceProxy().getEntity(dtsSession, rs, new XdtsCustomSql()));
				}
			}
		}
		return list;
	}
}
