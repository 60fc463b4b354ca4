/*
 * Reads and writes values keyed by an integer item id in a table whose name a subclass supplies
 * and which is joined into the SQL text. A value can span several rows: reads join the non-null
 * value_ fragments in index_ order, and writes replace all of an item's rows with one row.
 */
package jp.co.talrilia.scf5.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.scf5.model.ZScfIntProperties;

/**
 * 項目ID (整数) ごとに文字列の値を持つプロパティ表のDAO。
 * 表は (item_id INTEGER, index_ INTEGER, value_ 文字列) で、1つの値は index_ の順に並べた行をつないだもの。
 */
public abstract class ScfAbstractIntPropertyDAO {

	/** 表の名前 */
	public abstract String getTableName();

	/** 項目の値。行が無ければnull */
	public String getValue(DtsSession dtsSession, int itemId) throws Exception {
		String query = "SELECT value_ FROM " + getTableName() + " WHERE item_id = ? ORDER BY index_";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			stmt.setInt(1, itemId);
			try (ResultSet rs = stmt.executeQuery()) {
				// sb stays null until the first non-null fragment, so an item with no rows, or
				// only null fragments, yields null rather than an empty string; fragments "ab" at
				// index 1 and "cd" at index 2 give "abcd".
				StringBuilder sb = null;
				while (rs.next()) {
					String value = rs.getString(1);
					if (value != null) {
						sb = sb == null ? new StringBuilder(value) : sb.append(value);
					}
				}
				return sb == null ? null : sb.toString();
			}
		}
	}

	/** 項目の値を書く (その項目の行を置き換える。null は行を消すだけ) */
	public void putPropertyElement(DtsSession dtsSession, int itemId, String value) throws Exception {
		// All of the item's old rows are deleted first, so fragments at higher index_ values from
		// an earlier multi-row value cannot survive beside the new row.
		try (PreparedStatement stmt = dtsSession.getConnection()
				.prepareStatement("DELETE FROM " + getTableName() + " WHERE item_id = ?")) {
			stmt.setInt(1, itemId);
			stmt.executeUpdate();
		}
		if (value == null) {
			return;
		}
		try (PreparedStatement stmt = dtsSession.getConnection()
				.prepareStatement("INSERT INTO " + getTableName() + " (item_id, index_, value_) VALUES (?, 1, ?)")) {
			stmt.setInt(1, itemId);
			stmt.setString(2, value);
			stmt.executeUpdate();
		}
	}

	/** すべての項目の値 */
	public ZScfIntProperties getPropertyAsIntProps(DtsSession dtsSession) throws Exception {
		ZScfIntProperties props = new ZScfIntProperties();
		String query = "SELECT item_id, value_ FROM " + getTableName() + " ORDER BY item_id, index_";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				Integer itemId = Integer.valueOf(rs.getInt(1));
				String value = rs.getString(2);
				if (value != null) {
					String before = props.get(itemId);
					// Because rows are sorted by item_id and then index_, appending to the earlier
					// text rebuilds each value in order; rows (5,1,"x") and (5,2,"y") give item 5
					// the value "xy".
					props.put(itemId, before == null ? value : before + value);
				}
			}
		}
		return props;
	}

	/** props の各項目の値を書く */
	public void putPropertyElement(DtsSession dtsSession, ZScfIntProperties props) throws Exception {
		// Each entry runs its own delete and insert, so an entry whose value is null just removes
		// that item, and items not in props are left unchanged.
		for (java.util.Map.Entry<Integer, String> entry : props.entrySet()) {
			putPropertyElement(dtsSession, entry.getKey().intValue(), entry.getValue());
		}
	}
}
