/*
 * Hands out increasing numbers per named sequence, kept as rows of one counter table, and realigns
 * those counters with the current maximum of the columns they feed. generateNumber increments
 * first and reads back afterwards, all within the caller's transaction. conpareNumber raises a
 * counter to its column's MAX, or with force sets it to that MAX. The session-wide overload gets
 * the table and column from the dotted sequence name.
 */
package jp.co.talrilia.orm.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlStatement;

/**
 * 採番の表 frwk_sequence_number (sequence_name, sequence_number, lock_flag)。
 * 番号の名前は "表名.カラム名" (例: xfil_index_group.id)、sequence_number は最後に払い出した番号。
 * 更新は呼び出し側のセッションのトランザクションで行う。
 */
public class OrmSequenceDAO extends BcLoggableObject {

	private static final String TABLE_NAME = "frwk_sequence_number";

	private static final OrmSequenceDAO instance = new OrmSequenceDAO();

	private OrmSequenceDAO() {
	}

	public static OrmSequenceDAO getInstance() {
		return instance;
	}

	/** 次の番号 (初期値1、増分1) */
	public long generateNumber(DtsSession dtsSession, String sequenceName) throws Exception {
		return generateNumber(dtsSession, sequenceName, 1, 1);
	}

	/**
	 * 次の番号を払い出す: 最後の番号に増分を足して記録する。名前の行が無ければ初期値で行を作る。
	 * 更新した行はトランザクションの終わりまでロックされるので、同時に採番しても番号は重ならない。
	 * @param start 行が無いときに払い出す番号
	 * @param increment 増分
	 */
	public long generateNumber(DtsSession dtsSession, String sequenceName, long start, long increment) throws Exception {
		SqlConnection sqlConn = dtsSession.getConnection();
		// The increment happens inside the UPDATE rather than as a separate read and write, so the
		// database serializes concurrent callers on the row.
		String update = "UPDATE " + TABLE_NAME + " SET sequence_number = sequence_number + ? WHERE sequence_name = ?";
		try (PreparedStatement stmt = sqlConn.prepareStatement(update)) {
			stmt.setLong(1, increment);
			stmt.setString(2, sequenceName);
			// Zero updated rows means the name is new. The row is created holding start, and start
			// is returned without adding increment, so start 1 and increment 1 give 1, 2, 3 on
			// successive calls.
			if (stmt.executeUpdate() == 0) {
				insert(sqlConn, sequenceName, start);
				return start;
			}
		}
		// Reads back the value this session just wrote: a stored 5 with increment 10 returns 15.
		return getNumber(sqlConn, sequenceName);
	}

	/** @return 最後の番号。行が無ければ null */
	private Long getNumber(SqlConnection sqlConn, String sequenceName) throws Exception {
		String query = "SELECT sequence_number FROM " + TABLE_NAME + " WHERE sequence_name = ?";
		try (PreparedStatement stmt = sqlConn.prepareStatement(query)) {
			stmt.setString(1, sequenceName);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
			}
		}
	}

	private void insert(SqlConnection sqlConn, String sequenceName, long number) throws Exception {
		String insert = "INSERT INTO " + TABLE_NAME + " (sequence_name, sequence_number, lock_flag) VALUES (?, ?, 0)";
		try (PreparedStatement stmt = sqlConn.prepareStatement(insert)) {
			stmt.setString(1, sequenceName);
			stmt.setLong(2, number);
			stmt.executeUpdate();
		}
	}

	/**
	 * 番号 "表名.カラム名" を表のカラムの最大値 (行が無ければ0) と突き合わせる。
	 * 番号の行が無ければ最大値で作り、最後の番号が最大値より小さければ最大値にする。
	 * @param seqConn 採番の表の接続
	 * @param dataConn 表の接続
	 * @param force true なら最後の番号が最大値より大きくても最大値にする (空にした表の番号を戻す)
	 */
	public void conpareNumber(SqlConnection seqConn, SqlConnection dataConn, String tableName, String columnName, boolean force) throws Exception {
		// MAX over an empty table is SQL NULL, which getLong reads as 0, so an empty table yields
		// 0.
		long max = 0;
		try (SqlStatement stmt = dataConn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT MAX(" + columnName + ") FROM " + tableName)) {
			if (rs.next()) {
				max = rs.getLong(1);
			}
		}
		String sequenceName = tableName + "." + columnName;
		Long number = getNumber(seqConn, sequenceName);
		// Without force the counter only moves up: stored 40 with max 25 keeps 40, and stored 10
		// with max 25 gives 25. With force both give 25, and a missing row starts at max.
		long newNumber = (number == null || force) ? max : Math.max(number.longValue(), max);
		if (number == null) {
			insert(seqConn, sequenceName, newNumber);
		} else if (newNumber != number.longValue()) {
			String update = "UPDATE " + TABLE_NAME + " SET sequence_number = ? WHERE sequence_name = ?";
			try (PreparedStatement stmt = seqConn.prepareStatement(update)) {
				stmt.setLong(1, newNumber);
				stmt.setString(2, sequenceName);
				stmt.executeUpdate();
			}
		}
		getLogger().info("sequence " + sequenceName + ": " + number + " -> " + newNumber);
	}

	/**
	 * 採番の表のすべての番号を conpareNumber で表の最大値と突き合わせる (同じセッションのデータベースの表)。
	 * 表が無い番号は飛ばす。
	 */
	public void conpareNumber(DtsSession dtsSession, boolean force) throws Exception {
		SqlConnection sqlConn = dtsSession.getConnection();
		List<String> nameList = new ArrayList<String>();
		// All names are read, and the result set closed, before the per-name queries run on the
		// same connection.
		try (SqlStatement stmt = sqlConn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT sequence_name FROM " + TABLE_NAME + " ORDER BY sequence_name")) {
			while (rs.next()) {
				nameList.add(rs.getString(1));
			}
		}
		for (String sequenceName : nameList) {
			// Splitting on the last dot makes s.t.id become table s.t and column id. A name with
			// no dot, or one starting with a dot, has no table and is skipped.
			int dot = sequenceName.lastIndexOf('.');
			String tableName = dot > 0 ? sequenceName.substring(0, dot) : null;
			if (tableName == null || !dtsSession.getSqlContext().existTable(sqlConn, tableName)) {
				getLogger().warning("No table for the sequence. sequenceName=" + sequenceName);
				continue;
			}
			conpareNumber(sqlConn, sqlConn, tableName, sequenceName.substring(dot + 1), force);
		}
	}
}
