/*
 * Maps one row of table wbs1_point_header, keyed by personId, so each person has one point
 * balance; a row that Wbs1PointHeaderDAO creates starts with total 0.
 */
package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * 人のポイント (表 wbs1_point_header の1行、人ごとに1つ).
 */
@OrmPersistenceEntity(tableName = "wbs1_point_header", primaryKeyField = "personId", columnNameConvert = true)
public class Wbs1PointHeader extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 人のID */
	public long personId;

	/** 現在のポイント */
	public long total;
}
