/*
 * Maps one row of table wbs1_coupon_detail. Its primary key is code2 alone, so each acquisition
 * number identifies one row across all coupons, while code1 and personId link the row to its
 * coupon and its person.
 */
package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * 人が取得したクーポン (表 wbs1_coupon_detail の1行). code1 はクーポンのコード、code2 は取得ごとの番号.
 */
@OrmPersistenceEntity(tableName = "wbs1_coupon_detail", primaryKeyField = "code2", columnNameConvert = true)
public class Wbs1CouponDetail extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** クーポンのコード (wbs1_coupon_header.code_1) */
	public String code1;

	/** 取得ごとの番号 */
	public String code2;

	/** 取得した人のID */
	public long personId;
}
