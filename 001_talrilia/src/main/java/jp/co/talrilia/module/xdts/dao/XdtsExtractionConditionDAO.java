/*
 * Stores each extraction condition as a serialized Java object in value_, and keeps copies of id,
 * profile id, name, group and note in their own columns for searching and sorting. putEntity
 * updates first and inserts when no row matched, and it assigns new ids from the sequence. select
 * deserializes value_ and then overwrites the searchable fields with the column values, so the
 * columns win over the blob. setValues binds the same first five parameters for both the update
 * and the insert statement.
 */
package jp.co.talrilia.module.xdts.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;

/**
 * 抽出条件の表 xdts_extraction_condition のDAO。抽出条件はSELECT文コンテキストまで含めて直列化し value_ に置く。
 * ID、プロファイルID、名前、グループ、メモは検索用にカラムにも置き、読むときはカラムの値を使う。
 * (抽出条件はカラムに写せない入れ子のモデルなので、OrmAbstractDAO ではなくこのクラスで読み書きする。)
 */
public class XdtsExtractionConditionDAO extends BcLoggableObject {

	private static final String TABLE_NAME = "xdts_extraction_condition";

	/**
	 * Built eagerly at class load; every caller shares this instance.
	 */
	private static final XdtsExtractionConditionDAO instance = new XdtsExtractionConditionDAO();

	private XdtsExtractionConditionDAO() {
	}

	public static XdtsExtractionConditionDAO getInstance() {
		return instance;
	}

	/**
	 * 保存する。IDが0以下なら新しいIDを付けて追加し、そうでなければそのIDの行を更新する (無ければ追加)。
	 * @return 書いた行数
	 */
	public int putEntity(DtsSession dtsSession, XdtsExtractionCondition entity) throws Exception {
		// A new id from the sequence skips the update and goes straight to the insert below.
		if (entity.id <= 0) {
			entity.id = (int) OrmSequenceDAO.getInstance().generateNumber(dtsSession, TABLE_NAME + ".id");
		} else {
			String update = "UPDATE " + TABLE_NAME + " SET profile_id = ?, name_ = ?, group_ = ?, note_ = ?, value_ = ? WHERE id = ?";
			try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(update)) {
				// setValues fills parameters 1 to 5, which is why id is the 6th parameter in both
				// the update and the insert.
				setValues(stmt, entity);
				stmt.setInt(6, entity.id);
				int count = stmt.executeUpdate();
				// If no row has this id, control falls through to the insert with the same id. For
				// example, id 5 with no row updates 0 rows and then inserts a row with id 5.
				if (count > 0) {
					return count;
				}
			}
		}
		// The column order matches the update's SET order, so the same setValues call works for
		// both statements.
		String insert = "INSERT INTO " + TABLE_NAME + " (profile_id, name_, group_, note_, value_, id) VALUES (?, ?, ?, ?, ?, ?)";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(insert)) {
			setValues(stmt, entity);
			stmt.setInt(6, entity.id);
			return stmt.executeUpdate();
		}
	}

	/** @return IDの抽出条件。無ければ null */
	public XdtsExtractionCondition getById(DtsSession dtsSession, long id) throws Exception {
		// The long id is bound through setObject; with several rows for the id, the first in
		// group_, name_, id order is returned.
		List<XdtsExtractionCondition> list = select(dtsSession, "id = ?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return プロファイルの同じ名前の抽出条件。無ければ null */
	public XdtsExtractionCondition getByName(DtsSession dtsSession, int profileId, String name) throws Exception {
		List<XdtsExtractionCondition> list = select(dtsSession, "profile_id = ? AND name_ = ?", profileId, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return プロファイルの抽出条件 (グループ、名前の順) */
	public List<XdtsExtractionCondition> getList(DtsSession dtsSession, int profileId) throws Exception {
		return select(dtsSession, "profile_id = ?", profileId);
	}

	/**
	 * IDの行を削除する。
	 * @return 削除した行数
	 */
	public int deleteEntity(DtsSession dtsSession, XdtsExtractionCondition entity) throws Exception {
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE id = ?")) {
			stmt.setInt(1, entity.id);
			return stmt.executeUpdate();
		}
	}

	/**
	 * The where fragment is concatenated into the SQL; values must come in params, which are bound
	 * to the ? marks in order from 1.
	 */
	private List<XdtsExtractionCondition> select(DtsSession dtsSession, String where, Object... params) throws Exception {
		String query = "SELECT id, profile_id, name_, group_, note_, value_ FROM " + TABLE_NAME + " WHERE " + where + " ORDER BY group_, name_, id";
		List<XdtsExtractionCondition> list = new ArrayList<XdtsExtractionCondition>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					XdtsExtractionCondition entity;
					// Column 6 is value_. It is read back as the full serialized condition,
					// including its SELECT statement context.
					try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(6)))) {
						entity = (XdtsExtractionCondition) ois.readObject();
					}
					// The column values replace the fields that were stored in the blob, so the
					// columns decide id, profile id, name, group and note.
					entity.id = rs.getInt(1);
					entity.profileId = rs.getInt(2);
					entity.name = rs.getString(3);
					entity.group = rs.getString(4);
					entity.note = rs.getString(5);
					list.add(entity);
				}
			}
		}
		return list;
	}

	/** id 以外の値を1番目から5番目に置く */
	private static void setValues(PreparedStatement stmt, XdtsExtractionCondition entity) throws Exception {
		stmt.setInt(1, entity.profileId);
		stmt.setString(2, entity.name);
		stmt.setString(3, entity.group);
		stmt.setString(4, entity.note);
		// The whole entity is serialized, including the fields also bound above. For a new entity
		// the id assigned in putEntity is already set, so the blob holds it too.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(entity);
		}
		stmt.setBytes(5, baos.toByteArray());
	}
}
