/*
 * ORM entity for one crawl run, mapped to xfil_crawl with id as the primary key; it records the
 * crawler, folder, extensions, start and end times, status and counters.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * クロール 1 回の記録 (表 xfil_crawl)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilCrawl extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状態 (status_id) */
	public enum Status {
		/**
		 * These short ids are the values stored in statusId, so renumbering them changes how saved
		 * rows are read.
		 */
		running((short) 1), finished((short) 2);

		public final short id;

		Status(short id) {
			this.id = id;
		}
	}

	/** ID */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	/** クローラID */
	public long crawlerId;

	/** 対象のフォルダ */
	public String directory;

	/** 対象の拡張子 */
	public String fileExtention;

	public Calendar startTimestamp;

	public Calendar endTimestamp;

	/** 状態 (Status.id) */
	public short statusId;

	/** 訪れたフォルダの数 */
	public long directoryCount;

	/** 登録したファイルの数 */
	public long fileCount;

	/** 読めなかったファイルの数 */
	public long missingCount;

	/** 備考 */
	@OrmPersistenceField(columnName = "note_")
	public String note;

	public XfilCrawl() {
		clear();
	}

	@Override
	public void clear() {
		super.clear();
		// The constructor also calls clear, so a new record starts with id -1 and status running
		// before any counters are set.
		id = -1;
		statusId = Status.running.id;
	}
}
