/*
 * Reads, replaces and deletes the display words of a profile in xdts_word. Each row is keyed by
 * profile, code and language. putEntityCollection writes each word by trying an update and
 * inserting only when no row matched.
 */
package jp.co.talrilia.module.xdts.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.model.EtcWord;

/**
 * データソースのテーブルやカラムの表示名 (単語) の表 xdts_word のDAO。1行がプロファイルの1語 (コードと言語ごとの値)。
 */
public class XdtsWordDAO {

	/**
	 * Built eagerly at class load; every caller shares this instance.
	 */
	private static final XdtsWordDAO instance = new XdtsWordDAO();

	private XdtsWordDAO() {
	}

	public static XdtsWordDAO getInstance() {
		return instance;
	}

	/**
	 * @return プロファイルの単語 (コード、言語の順)
	 */
	public List<EtcWord> getListByProfileId(DtsSession dtsSession, int profileId) throws Exception {
		// Only code, language and value are read; the profile id is not copied into the EtcWord
		// objects.
		String query = "SELECT code, lang, value_ FROM xdts_word WHERE profile_id = ? ORDER BY code, lang";
		List<EtcWord> list = new ArrayList<EtcWord>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			stmt.setInt(1, profileId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					EtcWord word = new EtcWord();
					word.code = rs.getString(1);
					word.lang = rs.getString(2);
					word.value = rs.getString(3);
					list.add(word);
				}
			}
		}
		return list;
	}

	/**
	 * プロファイルの単語をすべて削除する。
	 * @return 削除した行数
	 */
	public int deleteByProfileId(DtsSession dtsSession, int profileId) throws Exception {
		// Removes every word of the profile in one statement; a profile with no words returns 0.
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement("DELETE FROM xdts_word WHERE profile_id = ?")) {
			stmt.setInt(1, profileId);
			return stmt.executeUpdate();
		}
	}

	/**
	 * プロファイルの単語として保存する (同じコードと言語の行は値を置き換える)。
	 * @return 書いた行数
	 */
	public int putEntityCollection(DtsSession dtsSession, int profileId, Collection<EtcWord> wordCollection) throws Exception {
		// Both statements take value, profile, code and language in the same order, so one loop
		// below can bind both.
		String update = "UPDATE xdts_word SET value_ = ? WHERE profile_id = ? AND code = ? AND lang = ?";
		String insert = "INSERT INTO xdts_word (value_, profile_id, code, lang) VALUES (?, ?, ?, ?)";
		int count = 0;
		try (PreparedStatement updateStmt = dtsSession.getConnection().prepareStatement(update);
				PreparedStatement insertStmt = dtsSession.getConnection().prepareStatement(insert)) {
			for (EtcWord word : wordCollection) {
				// Both statements are bound for every word, even when the insert will not run, so
				// the insert always carries the current word's values.
				for (PreparedStatement stmt : new PreparedStatement[] { updateStmt, insertStmt }) {
					stmt.setString(1, word.value);
					stmt.setInt(2, profileId);
					stmt.setString(3, word.code);
					stmt.setString(4, word.lang);
				}
				int n = updateStmt.executeUpdate();
				// For an existing word the update returns 1 and the insert is skipped; for a new
				// word the update returns 0 and the insert's count is added.
				count += n > 0 ? n : insertStmt.executeUpdate();
			}
		}
		return count;
	}
}
