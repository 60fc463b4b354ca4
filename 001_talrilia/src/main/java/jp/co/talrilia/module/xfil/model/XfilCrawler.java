/*
 * Persistent crawler row telling the crawl task which newline-separated folders to walk, which
 * glob CSV to filter files by, which index group to register into and which file handle config to
 * apply. The constructor runs clear, so a new instance has no stored id, points at index group 1
 * and uses the default handler config.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * クローラ (表 xfil_crawler): どのフォルダを、どのインデックスグループへ、どのファイルハンドル設定で登録するか。<br>
 * vc_* は動画キャプチャの条件 (旧版の設定。ファイルハンドル設定の動画の項目が優先)。
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilCrawler extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ID */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	public Calendar addTimestamp;

	public Calendar updateTimestamp;

	/** 名前 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 登録先のインデックスグループID */
	public long indexGroupId;

	/** 登録済みのファイルも上書きするか */
	public boolean overwrirte;

	/** 対象の拡張子 (グロブの CSV、空なら全て) */
	public String fileExtention;

	/** 対象のフォルダ (改行区切りで複数) */
	public String targetPath;

	/** 除外するフォルダ (改行区切りで複数) */
	public String exclusionPath;

	/** ファイルハンドル設定ID (0 以下は既定の設定) */
	public long fileHandleConfigId;

	public int vcCapturingWidth;

	public int vcCapturingHeight;

	public int vcIntervalSec;

	public int vcHeadMarginSec;

	public int vcTailMarginSec;

	public int vcCapturingCountMax;

	public boolean vcElapsedTime;

	public int vcElapsedTimeHorizontalPositionId;

	public int vcElapsedTimeVerticalPositionId;

	/** 備考 */
	@OrmPersistenceField(columnName = "note_")
	public String note;

	public XfilCrawler() {
		clear();
	}

	@Override
	public void clear() {
		super.clear();
		// -1 marks an instance that has no stored id yet.
		id = -1;
		indexGroupId = 1;
		// Any value of 0 or below makes XfilFileHandlerManager fall back to the default setting of
		// every handler.
		fileHandleConfigId = -1;
	}
}
