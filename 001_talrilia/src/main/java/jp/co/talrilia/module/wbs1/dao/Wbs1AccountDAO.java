/*
 * Reads site accounts from table wbs1_account through the ORM base, as a single shared instance.
 */
package jp.co.talrilia.module.wbs1.dao;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * サイトのアカウント (表 wbs1_account).
 */
public class Wbs1AccountDAO extends OrmAbstractDAO<Wbs1Account> {

	private static final class SingletonHolder {
		private static final Wbs1AccountDAO instance = new Wbs1AccountDAO();
	}

	private Wbs1AccountDAO() {
		super(new Wbs1Account[] {});
	}

	public static Wbs1AccountDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * @return ログインID (メールアドレス、大文字小文字を区別しない) のアカウント。無ければ null
	 */
	public Wbs1Account getByLoginId(DtsSession dtsSession, String loginId) throws Exception {
		// LOWER on both sides makes the match case-insensitive, so "ABC" finds "abc"; with no
		// ORDER BY, which row is returned when several match depends on the database.
		String query = "SELECT " + String.join(", ", getColumnNameList(null)) + " FROM " + getTableName() + " WHERE LOWER(login_id) = LOWER(?)";
		return getEntityList(dtsSession, query, loginId).stream().findFirst().orElse(null);
	}
}
