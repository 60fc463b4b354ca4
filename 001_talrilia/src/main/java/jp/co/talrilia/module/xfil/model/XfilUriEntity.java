/*
 * Persisted record describing one file or directory. It holds the location split into drive,
 * directory, name and extension, plus size, timestamps, attributes, media and thumbnail data,
 * inspection state and general-purpose spare columns. The constructor calls clear, which sets
 * every field except tmpSeq to its unset value.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * id is the primary key. Fields without an explicit columnName get a converted column name, while
 * the annotated ones map to names ending in an underscore, such as directory_.
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class XfilUriEntity extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 4253670317727608414L;

	/** ID */
	@OrmPersistenceField(sequence = { 1, 1 })
	public long id;

	public long nid;

	/** 登録日時 */
	public Calendar addTimestamp;

	/** 最終更新日時 */
	public Calendar updateTimestamp;

	public long indexGroupId;
	
	public short schemeId;
	
	/** ドライブ文字 */
	public String drive;
	
	/** ディレクトリ */
	@OrmPersistenceField(columnName = "directory_")
	public String directory;

	/** ファイル名 */
	@OrmPersistenceField(columnName = "name_")
	public String name;

	/** 拡張子 */
	@OrmPersistenceField(columnName = "extention_")
	public String extention;

	/** ファイルサイズ */
	@OrmPersistenceField(columnName = "size_")
	public long size;

	/** 作成日時 */
	public Calendar creationDatetime;

	/** 最終更新日時 */
	public Calendar lastModifiedDatetime;

	/** 最終アクセス日時 */
	public Calendar lastAccessDatetime;

	public Boolean executable;

	public Boolean readable;

	public Boolean writable;

	public Boolean hidden;
	
	public Boolean symbolicLink;

	/**
	 * Boxed so null can mean not yet known; FxxExplorerPane compares it with
	 * XfilConstants.FileType ids to pick out directories.
	 */
	public Short entityType;

	/** 子ファイル数 */
	public int childCount;

	/** owner */
	public String owner;

	public String posixPermission;
	
	/** 画像/動画の幅 */
	public int width;

	/** 画像/動画の高さ */
	public int height;

	/** 動画時間(ミリ秒)*/
	public long durationMillis;

	public Boolean thumbnailFlag;
	
	/** サムネイル画像生成日時 */
	public Calendar thumbnailTimestamp;

	/** サムネイル画像ファイルパス */
	public String thumbnailFiles;

	/** 画像ファイルパス */
	public String imageFiles;

	/** メディア情報 */
	public String mediaInfo;

	/** ファイルが見つからなかった日時 */
	public Calendar missingTimestamp;

	/** 動画キャプチャパラメータ (XfilVideoCaptureParameter の JSON) */
	public String videoCaptureParameter;

	public long handleConfigId;
	
	/** クロールID */
	public long crawlId;

	/** 点検日時 */
	public Calendar inspectionTimestamp;

	/** ファイルが正しく参照可能な状態にあるかのステータス */
	public short inspectionStatus;

	/** エラー1 */
	public String error1;

	/** エラー2 */
	public String error2;

	/** short1 */
	public Short short01;

	/** int1 */
	public Integer int01;

	/** int2 */
	public Integer int02;

	/** text1 */
	public String text01;

	/** text2 */
	public String text02;

	/** tag */
	public String tag;

	/** コンストラクタ */
	public XfilUriEntity() {

		clear();
	}

	/**
	 * Left out of Java serialization and not reset by clear.
	 */
	public transient int tmpSeq;
	
	@Override
	public void clear() {
		// The base class is cleared first, then each field of this class.
		super.clear();
		// -1 is the unset value for ids, sizes, counts, dimensions and duration, so a 0-byte file
		// keeps a size of 0 that stays distinct from unknown.
		id = -1;
		nid = -1;
		addTimestamp = null;
		updateTimestamp = null;
		indexGroupId = -1;
		// schemeId resets to 0 rather than -1.
		schemeId = 0;

		drive = null;
		directory = null;
		name = null;
		extention = null;
		size = -1;
		creationDatetime = null;
		lastModifiedDatetime = null;
		lastAccessDatetime = null;
		// The attribute flags are boxed, so null means unknown as opposed to false.
		executable = null;
		readable = null;
		writable = null;
		hidden = null;
		symbolicLink = null;
		entityType = null;
		childCount = -1;
		owner = null;
		posixPermission = null;
		durationMillis = -1;
		width = -1;
		height = -1;
		thumbnailFlag = null;
		thumbnailTimestamp = null;
		thumbnailFiles = null;
		imageFiles = null;
		mediaInfo = null;
		missingTimestamp = null;
		videoCaptureParameter = null;
		handleConfigId = -1;
		crawlId = -1;
		inspectionTimestamp = null;
		// Unlike the other fields, this starts as BcConstants.Existence.TRUE rather than an unset
		// marker.
		inspectionStatus = BcConstants.Existence.TRUE.value;
		error1 = null;
		error2 = null;
		short01 = null;
		int01 = null;
		int02 = null;
		text01 = null;
		// text02 is where XfilDefaultFileHandler puts the text that Tika extracts.
		text02 = null;
		tag = null;

	}

}
