/*
 * ORM DAO for ArcvBinaryIndex rows; it passes an empty ArcvBinaryIndex array to the base class.
 */
package jp.co.talrilia.module.arcv.dao;

import jp.co.talrilia.module.arcv.model.ArcvBinaryIndex;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * バイナリインデックスの DAO. 表の名前は使う側が setTableName で決める.
 */
public class ArcvAbstractBinaryIndexDAO extends OrmAbstractDAO<ArcvBinaryIndex> {

	public ArcvAbstractBinaryIndexDAO() {
		super(new ArcvBinaryIndex[0]);
	}
}
