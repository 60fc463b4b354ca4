/*
 * ORM entity for one generation row: an inclusive range of binary IDs and the data source and
 * table that hold that range. ArcvAbstructBinaryGenerationDAO reads these rows to route an ID to
 * its table.
 */
package jp.co.talrilia.module.arcv.model;

import java.io.Serializable;

import jp.co.talrilia.orm.entity.OrmAbstractEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * バイナリデータの世代の1行: バイナリデータIDの範囲と、その範囲のデータを置く表・データソース.
 */
@OrmPersistenceEntity(primaryKeyField = "id", columnNameConvert = true)
public class ArcvBinaryGeneration extends OrmAbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 世代ID */
	public int id;

	/** この世代の最初のバイナリデータID */
	public long binaryIdFrom;

	/** この世代の最後のバイナリデータID */
	public long binaryIdTo;

	/** データを置くデータソースの名前 */
	public String datasourceName;

	/** データを置く表の名前 */
	public String tableName;
}
