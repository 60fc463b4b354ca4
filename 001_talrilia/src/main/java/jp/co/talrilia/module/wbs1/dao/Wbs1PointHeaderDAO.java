/*
 * Reads and creates the per-person point rows in table wbs1_point_header, as a single shared
 * instance of the ORM base.
 */
package jp.co.talrilia.module.wbs1.dao;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.model.Wbs1PointHeader;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * 人のポイント (表 wbs1_point_header、人ごとに1行).
 */
public class Wbs1PointHeaderDAO extends OrmAbstractDAO<Wbs1PointHeader> {

	private static final class SingletonHolder {
		private static final Wbs1PointHeaderDAO instance = new Wbs1PointHeaderDAO();
	}

	private Wbs1PointHeaderDAO() {
		super(new Wbs1PointHeader[] {});
	}

	public static Wbs1PointHeaderDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 人のポイントを返す。行が無ければ 0 ポイントの行を作って確定し、それを返す.
	 *
	 * @return ポイント (null にならない)
	 */
	public Wbs1PointHeader getByPersonIdCreate(DtsSession dtsSession, long personId) throws Exception {
		Wbs1PointHeader pointHeader = getById(dtsSession, personId);
		if (pointHeader == null) {
			pointHeader = new Wbs1PointHeader();
			pointHeader.personId = personId;
			// A new entity's total keeps the long default of 0, so the created row holds 0 points.
			putEntity(dtsSession, pointHeader);
			// The commit covers the whole session, so changes the caller made earlier on that
			// session are committed too.
			dtsSession.commit();
		}
		return pointHeader;
	}
}
