/*
 * Maps one row of table wbs1_address with personId as the primary key, so each person has at most
 * one address, which Wbs1AddressDAO reads by key. The fields hold the postal code and the address
 * from prefecture down to building.
 */
package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * 人の配送先の住所 (表 wbs1_address の1行、人ごとに1つ).
 */
@OrmPersistenceEntity(tableName = "wbs1_address", primaryKeyField = "personId", columnNameConvert = true)
public class Wbs1Address extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 人のID */
	public long personId;

	/** 郵便番号（7桁の数字） */
	public String postalCode;

	/** 都道府県 */
	public String prefectureName;

	/** 市区町村 */
	public String cityName;

	/** 町域 */
	public String townName;

	/** 番地 */
	public String houseNumber;

	/** 建物名・部屋番号 */
	public String houseName;
}
