/*
 * Holds one saved SQL row that the ORM maps to table xdts_custom_sql, with objectId as the primary
 * key and a sequence filling it. The row and the SQL have separate ids, so a row can be replaced
 * while dataId stays the same. Both ids start at -1, which the field comments say means new on
 * save. XdtsCustomSqlStub moves these objects to and from the server.
 */
package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * 保存したSQL (表 xdts_custom_sql の1行)。行はオブジェクトID (sy_oid) で、SQLそのものはデータID (id) で識別する。
 */
@OrmPersistenceEntity(tableName = "xdts_custom_sql", primaryKeyField = "objectId")
public class XdtsCustomSql extends OrmAbstractEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** オブジェクトID (sy_oid)。0以下で保存すると新しい行になる */
	@OrmPersistenceField(columnName = "sy_oid", sequence = { 1, 1 })
	public long objectId = -1;
	/** 次のオブジェクトID (sy_noid)。現行の行は -1 */
	@OrmPersistenceField(columnName = "sy_noid")
	public long nextObjectId = -1;
	/** データID (id)。0以下で保存すると新しい番号が付く */
	@OrmPersistenceField(columnName = "id")
	public int dataId = -1;
	/** プロファイルID (profile_id) */
	@OrmPersistenceField(columnName = "profile_id")
	public int profileId;
	/** 名前 (name_) */
	@OrmPersistenceField(columnName = "name_")
	public String name;
	/** SQL (sql_) */
	@OrmPersistenceField(columnName = "sql_")
	public String sql;
	/** メモ (note_) */
	@OrmPersistenceField(columnName = "note_")
	public String note;
	/** グループのパス (group_、"a/b" の形) */
	@OrmPersistenceField(columnName = "group_")
	public String group;

	/**
	 * Gives the id that identifies the SQL itself, not the row's objectId.
	 */
	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	/**
	 * There is no getter for objectId, and callers reset it through this setter, for example to a
	 * value of 0 or less so the row saves as new.
	 */
	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	/** ツリーなどに出す名前 */
	@Override
	public String toString() {
		// Returns name as it is, so an unnamed entry shows as null.
		return name;
	}
}
