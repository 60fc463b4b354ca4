/*
 * Reads and writes data source profiles with hand-written JDBC, binding and reading columns by
 * position. getList and getById share the COLUMNS list and readEntity, whose order must match each
 * other. putEntity updates first, inserts when nothing matched, and gives a new entity the current
 * maximum id plus one. setValues fills the 12 non-id values for both the update and the insert,
 * and it returns the position where the caller binds id.
 */
package jp.co.talrilia.module.xdts.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.model.XdtsProfile;

/**
 * データソースのプロファイルの表 xdts_profile のDAO。
 */
public class XdtsProfileDAO {

	/** 一覧の並び */
	public enum Mode {
		/** グループ、名前、IDの順 */
		group("group_, name_, id"),
		;
		/** ORDER BY 句 */
		public final String orderBy;

		Mode(String orderBy) {
			this.orderBy = orderBy;
		}
	}

	/** 読むカラム (readEntity の順) */
	private static final String COLUMNS = "id, group_, name_, product_id, driver, driver_file_path, url_, user_, password_, parameters_, note_, connection_count, connection_timestamp";

	private static final XdtsProfileDAO instance = new XdtsProfileDAO();

	private XdtsProfileDAO() {
	}

	public static XdtsProfileDAO getInstance() {
		return instance;
	}

	/** @return 表の名前 */
	public String getTableName() {
		return "xdts_profile";
	}

	/**
	 * プロファイルの一覧。
	 *
	 * @param mode 並び
	 * @param group このグループのものだけ (null なら全部)
	 * @param name この名前のものだけ (null なら全部)
	 */
	public List<XdtsProfile> getList(DtsSession dtsSession, Mode mode, String group, String name) throws Exception {
		// "WHERE 1 = 1" lets every optional filter start with AND. For example, group "A" with no
		// name gives "... WHERE 1 = 1 AND group_ = ? ORDER BY group_, name_, id".
		StringBuilder query = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM ").append(getTableName()).append(" WHERE 1 = 1");
		if (group != null) {
			query.append(" AND group_ = ?");
		}
		if (name != null) {
			query.append(" AND name_ = ?");
		}
		query.append(" ORDER BY ").append(mode.orderBy);
		List<XdtsProfile> list = new ArrayList<XdtsProfile>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query.toString())) {
			// Parameter numbers are assigned in the same order the filters were appended, so with
			// both filters the group is 1 and the name is 2.
			int index = 0;
			if (group != null) {
				stmt.setString(++index, group);
			}
			if (name != null) {
				stmt.setString(++index, name);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(readEntity(rs));
				}
			}
		}
		return list;
	}

	/**
	 * @return IDのプロファイル。無ければnull
	 */
	public XdtsProfile getById(DtsSession dtsSession, long id) throws Exception {
		String query = "SELECT " + COLUMNS + " FROM " + getTableName() + " WHERE id = ?";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			stmt.setLong(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first row is read; no row gives null.
				return rs.next() ? readEntity(rs) : null;
			}
		}
	}

	/**
	 * @param notFoundException true なら、無いときに例外
	 * @return IDのプロファイル。無ければnull
	 */
	public XdtsProfile getById(DtsSession dtsSession, long id, boolean notFoundException) throws Exception {
		XdtsProfile profile = getById(dtsSession, id);
		// With notFoundException false this behaves exactly like the two-argument getById.
		if (profile == null && notFoundException) {
			throw new Exception(String.format("Profile id=%d does not exist.", id));
		}
		return profile;
	}

	/**
	 * プロファイルを保存する。IDが0以下なら新しいID (最大のID + 1) を付けて追加する。
	 *
	 * @return 書いた行数
	 */
	public int putEntity(DtsSession dtsSession, XdtsProfile profile) throws Exception {
		// A new entity gets its id from nextId and goes straight to the insert; an existing id
		// tries the update first.
		if (profile.getEntityId() <= 0) {
			profile.setEntityId(nextId(dtsSession));
		} else {
			String update = "UPDATE " + getTableName() + " SET group_ = ?, name_ = ?, product_id = ?, driver = ?, driver_file_path = ?, url_ = ?, user_ = ?,"
				+ " password_ = ?, parameters_ = ?, note_ = ?, connection_count = ?, connection_timestamp = ? WHERE id = ?";
			try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(update)) {
				// setValues returns 13, the position of the id placeholder in both statements.
				int index = setValues(stmt, profile);
				stmt.setInt(index, profile.getEntityId());
				int count = stmt.executeUpdate();
				// With no row for this id, the update matches nothing and the same id is then
				// inserted.
				if (count > 0) {
					return count;
				}
			}
		}
		String insert = "INSERT INTO " + getTableName() + " (group_, name_, product_id, driver, driver_file_path, url_, user_, password_, parameters_, note_,"
			+ " connection_count, connection_timestamp, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(insert)) {
			int index = setValues(stmt, profile);
			stmt.setInt(index, profile.getEntityId());
			return stmt.executeUpdate();
		}
	}

	/**
	 * @return 削除した行数
	 */
	public int deleteEntity(DtsSession dtsSession, XdtsProfile profile) throws Exception {
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement("DELETE FROM " + getTableName() + " WHERE id = ?")) {
			stmt.setInt(1, profile.getEntityId());
			return stmt.executeUpdate();
		}
	}

	private int nextId(DtsSession dtsSession) throws Exception {
		// COALESCE makes an empty table yield 1; with a maximum id of 7 this returns 8.
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement("SELECT COALESCE(MAX(id), 0) + 1 FROM " + getTableName());
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** id 以外の値を1番目から置き、次の番号を返す */
	private static int setValues(PreparedStatement stmt, XdtsProfile profile) throws Exception {
		// The 12 values are bound in the order of the update's SET list and the insert's column
		// list; id is left to the caller.
		int index = 0;
		stmt.setString(++index, profile.group);
		stmt.setString(++index, profile.name);
		stmt.setInt(++index, profile.productId);
		stmt.setString(++index, profile.driver);
		stmt.setString(++index, profile.driverFilePath);
		stmt.setString(++index, profile.url);
		stmt.setString(++index, profile.user);
		stmt.setString(++index, profile.password);
		stmt.setString(++index, profile.parameters);
		stmt.setString(++index, profile.note);
		stmt.setInt(++index, profile.connectionCount);
		Calendar calendar = profile.connectionTimestamp;
		// A null Calendar is stored as SQL NULL; otherwise only its instant in milliseconds is
		// kept.
		stmt.setTimestamp(++index, calendar == null ? null : new Timestamp(calendar.getTimeInMillis()));
		// After 12 values index is 12, so 13 is returned for the id.
		return index + 1;
	}

	private static XdtsProfile readEntity(ResultSet rs) throws Exception {
		XdtsProfile profile = new XdtsProfile();
		int index = 0;
		profile.setEntityId(rs.getInt(++index));
		profile.group = rs.getString(++index);
		profile.name = rs.getString(++index);
		profile.productId = rs.getInt(++index);
		// getInt returns 0 for SQL NULL, so wasNull is checked to store -1 for a missing product
		// instead of 0.
		if (rs.wasNull()) {
			profile.productId = -1;
		}
		profile.driver = rs.getString(++index);
		profile.driverFilePath = rs.getString(++index);
		profile.url = rs.getString(++index);
		profile.user = rs.getString(++index);
		profile.password = rs.getString(++index);
		profile.parameters = rs.getString(++index);
		profile.note = rs.getString(++index);
		// A NULL connection_count reads as 0.
		profile.connectionCount = rs.getInt(++index);
		Timestamp timestamp = rs.getTimestamp(++index);
		// A NULL timestamp leaves connectionTimestamp as the new profile's default; otherwise the
		// milliseconds become a Calendar in the default time zone.
		if (timestamp != null) {
			profile.connectionTimestamp = Calendar.getInstance();
			profile.connectionTimestamp.setTimeInMillis(timestamp.getTime());
		}
		return profile;
	}
}
