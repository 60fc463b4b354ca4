/*
 * Persistent named file handle config whose value holds the JSON list of per-handler settings.
 * XfilFileHandlerManager reads it by id and parses value, and falls back to the default handler
 * list when the row is missing or value is empty. The put method of XfilFileHandlerConfigRMO fills
 * both timestamps before saving.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.model.ApcmFieldAnnotation;
import jp.co.talrilia.model.ApcmFieldInput;
import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * ファイルハンドル設定 (表 xfil_file_handle_config)。value にハンドラ設定のリストを JSON で持つ
 * (XfilFileHandlerConfigUtil.parseJson_v001)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilFileHandleConfig extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ID (0 以下は未登録) */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	/** 登録日時 */
	public Calendar addTimestamp;

	/** 更新日時 */
	public Calendar updateTimestamp;

	/** 名前 (必須) */
	@OrmPersistenceField(columnName = "name_")
	@ApcmFieldAnnotation(name = "Name", dataSize = "255")
	@ApcmFieldInput(required = "true")
	public String name;

	/** ハンドラ設定のリスト (JSON) */
	@OrmPersistenceField(columnName = "value_")
	public String value;

	/** 備考 */
	@OrmPersistenceField(columnName = "note_")
	public String note;

	public XfilFileHandleConfig() {
		clear();
	}

	@Override
	public void clear() {
		super.clear();
		// A new instance starts unregistered, since ids of 0 or below mean not stored.
		id = -1;
	}
}
