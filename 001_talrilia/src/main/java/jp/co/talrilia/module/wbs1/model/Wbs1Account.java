/*
 * Maps one row of table wbs1_account, keyed by personId. With columnNameConvert on, field names
 * become column names such as login_id, the column Wbs1AccountDAO queries, while password is
 * mapped explicitly to password_.
 */
package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * サイトのアカウント (表 wbs1_account の1行). ログインIDはメールアドレス.
 */
@OrmPersistenceEntity(tableName = "wbs1_account", primaryKeyField = "personId", columnNameConvert = true)
public class Wbs1Account extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 人のID (wbs1_person_basic.id) */
	public long personId;

	/** ログインID (メールアドレス) */
	public String loginId;

	/** パスワード (Wbs1LoginWCB.toPasswordHash の値) */
	@OrmPersistenceField(columnName = "password_")
	public String password;

	/** ニックネーム */
	public String nickname;

	/** true=管理者 */
	public boolean administrator;
}
