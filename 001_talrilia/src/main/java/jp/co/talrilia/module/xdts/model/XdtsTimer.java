/*
 * Timer row mapped by the ORM with id as the sequence-filled key and converted column names; only
 * name is mapped by hand to name_, and XdtsTimerRMO reads the others as start_date_time,
 * add_date_time and update_date_time.
 */
package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * タイマー (表 xdts_timer の1行)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XdtsTimer extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** タイマーID。0以下は未保存 */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	/** 登録日時 */
	public Calendar addDateTime;

	/** 更新日時 */
	public Calendar updateDateTime;

	/** タイマー名 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 開始日時 */
	public Calendar startDateTime;
}
