/*
 * Persistent record of a host and a directory under it, keyed by a sequence-assigned id and with
 * no defaults of its own beyond the base entity.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * WEB ページ (表 xfil_web_page): ホストとディレクトリ。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilWebPage extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	public String host;

	public String directory;
}
