/*
 * ORM entity for one row of xsys_job: an id primary key, a name stored in column name_, and the
 * CSV of task IDs the job runs in order.
 */
package jp.co.talrilia.module.xsys.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * システムジョブ (表 xsys_job の1行): 順に実行するタスクの並び。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XsysJob extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ジョブID */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	/** 名前 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 実行するタスクのID (xsys_task.id) を実行順に並べた CSV の1行 */
	public String taskId;
}
