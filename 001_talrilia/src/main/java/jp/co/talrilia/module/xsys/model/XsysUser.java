/*
 * ORM entity for one row of xsys_user: an int id primary key, user name, password stored in column
 * password_, password expiry date, and permission IDs as CSV; getDataId exposes the ID.
 */
package jp.co.talrilia.module.xsys.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * 利用者 (表 xsys_user の1行).
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XsysUser extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 利用者ID。0以下は未保存 */
	@OrmPersistenceField(sequence = { 1, 1 })
	public int id;

	/** 利用者名 */
	public String userName;

	/** パスワード */
	@OrmPersistenceField(columnName = "password_")
	public String password;

	/** パスワードの有効期限 (yyyyMMdd) */
	public String passwordExpirationDate;

	/** 権限ID (CSV) */
	public String permissionIds;

	/** @return 利用者ID */
	public int getDataId() {
		// Returns the id field as is, so an unsaved user gives 0 or less.
		return id;
	}
}
