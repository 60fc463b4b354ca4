/*
 * Persistent index group that crawlers register files into. It carries where HLS segments are
 * written, a disk usage limit for that place, and a feature string in text1.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * インデックスグループ (表 xfil_index_group)。text1 は使う機能 (例: "(web)" で WEB のファイル一覧に出す)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilIndexGroup extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	public Calendar addTimestamp;

	public Calendar updateTimestamp;

	/**
	 * name, note and text1 set their column names explicitly, which replaces the converted name
	 * that columnNameConvert would give.
	 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	@OrmPersistenceField(columnName = "note_")
	public String note;

	/** HLS セグメントの出力先 (${APP} などの別名を含む) */
	public String segmentDirectory;

	/** 出力先のディスク使用率の上限 (%) */
	public BigDecimal storageUsageLimit;

	/** 使う機能 (EtcEnumStrUtil の列挙文字列) */
	@OrmPersistenceField(columnName = "text_1")
	public String text1;
}
