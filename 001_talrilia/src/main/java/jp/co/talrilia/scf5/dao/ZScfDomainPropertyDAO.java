/*
 * A single shared DAO that writes one domain's properties: for each entry it deletes that item's
 * rows for the domain and, if the value is non-null, inserts a single row at index_ 1. Items
 * missing from props keep their rows, and other domains are never touched.
 */
package jp.co.talrilia.scf5.dao;

import java.sql.PreparedStatement;
import java.util.Map;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.scf5.model.ZScfIntProperties;

/**
 * ドメインごとのプロパティ表 scf_domain_property (domain_id INTEGER, item_id INTEGER, index_ INTEGER, value_ 文字列) のDAO。
 */
public class ZScfDomainPropertyDAO {

	private static final ZScfDomainPropertyDAO instance = new ZScfDomainPropertyDAO();

	private ZScfDomainPropertyDAO() {
	}

	public static ZScfDomainPropertyDAO getInstance() {
		return instance;
	}

	public String getTableName() {
		return "scf_domain_property";
	}

	/** ドメインの各項目の値を書く (項目の行を置き換える。null の値は行を消すだけ) */
	public void putProperties(DtsSession dtsSession, int domainId, ZScfIntProperties props) throws Exception {
		// Both statements are prepared once and reused for every entry, and the parameters are set
		// again on each pass.
		String delete = "DELETE FROM " + getTableName() + " WHERE domain_id = ? AND item_id = ?";
		String insert = "INSERT INTO " + getTableName() + " (domain_id, item_id, index_, value_) VALUES (?, ?, 1, ?)";
		try (PreparedStatement deleteStmt = dtsSession.getConnection().prepareStatement(delete);
				PreparedStatement insertStmt = dtsSession.getConnection().prepareStatement(insert)) {
			for (Map.Entry<Integer, String> entry : props.entrySet()) {
				deleteStmt.setInt(1, domainId);
				deleteStmt.setInt(2, entry.getKey().intValue());
				deleteStmt.executeUpdate();
				// A null value stops after the delete, which is how an item is removed for one
				// domain.
				if (entry.getValue() != null) {
					insertStmt.setInt(1, domainId);
					insertStmt.setInt(2, entry.getKey().intValue());
					insertStmt.setString(3, entry.getValue());
					insertStmt.executeUpdate();
				}
			}
		}
	}
}
