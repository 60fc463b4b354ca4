package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * 人の基本情報 (表 wbs1_person_basic の1行).
 */
@OrmPersistenceEntity(tableName = "wbs1_person_basic", primaryKeyField = "id", columnNameConvert = true)
public class Wbs1PersonBasic extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 人のID */
	public long id;

	/** 名 */
	public String firstName;

	/** 姓 */
	public String lastName;

	/** 名（フリガナ） */
	public String firstNameKana;

	/** 姓（フリガナ） */
	public String lastNameKana;

	/** 生年月日（ミリ秒）。0以下は未設定 */
	public long birthday;

	/** 性別のコード (ISO/IEC 5218: 0=不明, 1=男性, 2=女性, 9=適用不能) */
	public int sexCode;
}
