/*
 * Maps one row of table wbs1_coupon_header, keyed by code1, with name stored in column name_. A
 * null startDate or endDate leaves that side of the validity period open, and Wbs1CouponHeaderDAO
 * relies on this when it filters available coupons.
 */
package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * クーポン (表 wbs1_coupon_header の1行). code1 がクーポンのコード.
 */
@OrmPersistenceEntity(tableName = "wbs1_coupon_header", primaryKeyField = "code1", columnNameConvert = true)
public class Wbs1CouponHeader extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** クーポンのコード */
	public String code1;

	/** クーポン名 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 有効期間の開始 */
	public Calendar startDate;

	/** 有効期間の終了 */
	public Calendar endDate;
}
