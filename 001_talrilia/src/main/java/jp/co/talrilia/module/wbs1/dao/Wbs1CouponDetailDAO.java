/*
 * Reads the coupons that people have acquired from table wbs1_coupon_detail, as a single shared
 * instance of the ORM base.
 */
package jp.co.talrilia.module.wbs1.dao;

import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.model.Wbs1CouponDetail;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * 人が取得したクーポン (表 wbs1_coupon_detail).
 */
public class Wbs1CouponDetailDAO extends OrmAbstractDAO<Wbs1CouponDetail> {

	private static final class SingletonHolder {
		private static final Wbs1CouponDetailDAO instance = new Wbs1CouponDetailDAO();
	}

	private Wbs1CouponDetailDAO() {
		super(new Wbs1CouponDetail[] {});
	}

	public static Wbs1CouponDetailDAO getInstance() {
		return SingletonHolder.instance;
	}

	/** @return 人が取得したクーポン (コード、番号の順) */
	public List<Wbs1CouponDetail> getListByPersonId(DtsSession dtsSession, long personId) throws Exception {
		// Sorting by coupon code and then by acquisition number keeps each coupon's rows together;
		// for example, rows (B,2), (A,5), (A,1) come back as (A,1), (A,5), (B,2).
		String query = "SELECT " + String.join(", ", getColumnNameList(null)) + " FROM " + getTableName()
				+ " WHERE person_id = ? ORDER BY code_1, code_2";
		return getEntityList(dtsSession, query, personId);
	}
}
