/*
 * A single shared DAO for the schema-version table that reads the record with the highest version
 * and writes one record by version id, updating the row if it exists and inserting it otherwise.
 * Calendar fields are converted to and from JDBC Timestamps through two helpers that map null to
 * null in both directions.
 */
package jp.co.talrilia.scf5.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.scf5.model.ScfSchemaVersion;

/**
 * スキーマの版の表 scf_schema_version (version_id INTEGER 主キー, update_start_timestamp TIMESTAMP,
 * update_end_timestamp TIMESTAMP) のDAO。
 */
public class ScfSchemaVersionDAO {

	private static final ScfSchemaVersionDAO instance = new ScfSchemaVersionDAO();

	private ScfSchemaVersionDAO() {
	}

	public static ScfSchemaVersionDAO getInstance() {
		return instance;
	}

	public String getTableName() {
		return "scf_schema_version";
	}

	/** 最新 (版が最大) の記録。無ければnull */
	public ScfSchemaVersion getLatest(DtsSession dtsSession) throws Exception {
		String query = "SELECT version_id, update_start_timestamp, update_end_timestamp FROM " + getTableName()
				+ " ORDER BY version_id DESC";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			// With the descending sort, only the top row is fetched; for versions 1, 2 and 3, the
			// record for 3 comes back.
			stmt.setMaxRows(1);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				ScfSchemaVersion entity = new ScfSchemaVersion();
				entity.versionId = rs.getInt(1);
				entity.updateStartTimestamp = toCalendar(rs.getTimestamp(2));
				entity.updateEndTimestamp = toCalendar(rs.getTimestamp(3));
				return entity;
			}
		}
	}

	/** 版の記録を書く (同じ版があれば更新、無ければ追加) */
	public void putEntity(DtsSession dtsSession, ScfSchemaVersion entity) throws Exception {
		String update = "UPDATE " + getTableName()
				+ " SET update_start_timestamp = ?, update_end_timestamp = ? WHERE version_id = ?";
		// The UPDATE runs first; an update count of 0 means no row has this version_id yet, and
		// only then is the INSERT below issued.
		int count;
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(update)) {
			stmt.setTimestamp(1, toTimestamp(entity.updateStartTimestamp));
			stmt.setTimestamp(2, toTimestamp(entity.updateEndTimestamp));
			stmt.setInt(3, entity.versionId);
			count = stmt.executeUpdate();
		}
		if (count > 0) {
			return;
		}
		String insert = "INSERT INTO " + getTableName()
				+ " (version_id, update_start_timestamp, update_end_timestamp) VALUES (?, ?, ?)";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(insert)) {
			stmt.setInt(1, entity.versionId);
			stmt.setTimestamp(2, toTimestamp(entity.updateStartTimestamp));
			stmt.setTimestamp(3, toTimestamp(entity.updateEndTimestamp));
			stmt.executeUpdate();
		}
	}

	/**
	 * A null Calendar becomes a null Timestamp, which setTimestamp stores as SQL NULL.
	 */
	private static Timestamp toTimestamp(Calendar calendar) {
		return calendar == null ? null : new Timestamp(calendar.getTimeInMillis());
	}

	private static Calendar toCalendar(Timestamp timestamp) {
		if (timestamp == null) {
			return null;
		}
		// Only the instant is copied; the new Calendar takes the JVM's default time zone and
		// locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp.getTime());
		return calendar;
	}
}
