package jp.co.talrilia.module.arcv.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * バイナリインデックスの1行: バイナリデータ (同じID) の名前・長さ・種類.
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class ArcvBinaryIndex extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** バイナリデータID */
	public int id;

	/** バイナリの名前 (ファイルならファイル名) */
	public String binaryName;

	/** バイナリの長さ (バイト) */
	public long binaryLength;

	/** バイナリの種類 (1 = ファイル) */
	public int binaryType;

	/** ファイルの拡張子 */
	public String fileExtention;

	/** @param id バイナリデータID */
	public void setEntityId(int id) {
		this.id = id;
	}
}
