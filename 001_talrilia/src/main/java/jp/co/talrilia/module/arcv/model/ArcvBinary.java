/*
 * ORM entity holding a single int id as its key, with column-name conversion on. getDataId and
 * setEntityId read and write that same field, and a value of 0 or less means no ID has been
 * assigned yet.
 */
package jp.co.talrilia.module.arcv.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * バイナリデータの1行 (世代の表の1行). バイナリの列そのものは持たない (ArcvAbstractBinaryDAO が別に読み書きする).
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class ArcvBinary extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** バイナリデータID。0以下は未採番 */
	public int id;

	/** @return バイナリデータID */
	public int getDataId() {
		return id;
	}

	/** @param id バイナリデータID */
	public void setEntityId(int id) {
		this.id = id;
	}
}
