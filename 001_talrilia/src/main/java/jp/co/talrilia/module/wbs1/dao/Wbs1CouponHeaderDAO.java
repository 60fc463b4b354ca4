/*
 * Reads coupons from table wbs1_coupon_header. getList builds its SELECT step by step, with an
 * optional table alias, an optional filter to coupons valid now and one of two sort orders. It
 * binds the current time only when the filter is on. getByCode1 fetches one coupon by its code.
 */
package jp.co.talrilia.module.wbs1.dao;

import java.sql.Timestamp;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.model.Wbs1CouponHeader;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.sql.SqlUtil;

/**
 * クーポン (表 wbs1_coupon_header).
 */
public class Wbs1CouponHeaderDAO extends OrmAbstractDAO<Wbs1CouponHeader> {

	/** 並びの指定: 有効期間の終わりが近い順、同じならコード順 */
	public static final int MODE_default = 1;

	private static final class SingletonHolder {
		private static final Wbs1CouponHeaderDAO instance = new Wbs1CouponHeaderDAO();
	}

	private Wbs1CouponHeaderDAO() {
		super(new Wbs1CouponHeader[] {});
	}

	public static Wbs1CouponHeaderDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * クーポンの一覧.
	 *
	 * @param mode 並び (MODE_default、それ以外はコード順)
	 * @param alias 表の別名 (null 可)
	 * @param available true=今が有効期間の中のもの (取得できるもの) だけ
	 * @return クーポン
	 */
	public List<Wbs1CouponHeader> getList(DtsSession dtsSession, int mode, String alias, boolean available) throws Exception {
		// The prefix built from alias goes before every column name in the WHERE and ORDER BY
		// parts, so those names match the alias used in FROM.
		String aliasWk = SqlUtil.tableAliasToNotNull(alias);
		StringBuilder query = new StringBuilder("SELECT ").append(String.join(", ", getColumnNameList(alias)));
		query.append(" FROM ").append(getTableName());
		if (alias != null) {
			query.append(" AS ").append(alias);
		}
		if (available) {
			// A null start or end date leaves that side of the period open; for example, a coupon
			// with no start date that ended yesterday is excluded, while one with both dates null
			// is always included.
			query.append(" WHERE (").append(aliasWk).append("start_date IS NULL OR ").append(aliasWk).append("start_date <= ?)");
			query.append(" AND (").append(aliasWk).append("end_date IS NULL OR ").append(aliasWk).append("end_date >= ?)");
		}
		if (mode == MODE_default) {
			query.append(" ORDER BY ").append(aliasWk).append("end_date, ").append(aliasWk).append("code_1");
		} else {
			query.append(" ORDER BY ").append(aliasWk).append("code_1");
		}
		if (available) {
			// One timestamp fills both placeholders, so both bounds are checked against the same
			// instant.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			return getEntityList(dtsSession, query.toString(), now, now);
		}
		return getEntityList(dtsSession, query.toString());
	}

	/** @return コードのクーポン。無ければ null */
	public Wbs1CouponHeader getByCode1(DtsSession dtsSession, String code1) throws Exception {
		String query = "SELECT " + String.join(", ", getColumnNameList(null)) + " FROM " + getTableName() + " WHERE code_1 = ?";
		return getEntityList(dtsSession, query, code1).stream().findFirst().orElse(null);
	}
}
