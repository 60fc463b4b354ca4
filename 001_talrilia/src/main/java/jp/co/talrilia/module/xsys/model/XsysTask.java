/*
 * ORM entity for one row of xsys_task: an id primary key, a name stored in column name_, a task
 * type ID and one value whose meaning depends on the type.
 */
package jp.co.talrilia.module.xsys.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * システムジョブのタスク (表 xsys_task の1行)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XsysTask extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** タスクID */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	/** 名前 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 種類 (XsysConstants.TaskType.id) */
	public int taskTypeId;

	/** 種類ごとの値 (report ではデータソースID) */
	public String value1;
}
