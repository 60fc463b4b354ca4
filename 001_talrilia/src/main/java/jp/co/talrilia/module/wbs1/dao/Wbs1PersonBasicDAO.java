/*
 * Gives one shared ORM access object for table wbs1_person_basic. It adds no queries, so people
 * are read with the inherited getById on the id key.
 */
package jp.co.talrilia.module.wbs1.dao;

import jp.co.talrilia.module.wbs1.model.Wbs1PersonBasic;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * 人の基本情報 (表 wbs1_person_basic). 人のIDで読む (getById).
 */
public class Wbs1PersonBasicDAO extends OrmAbstractDAO<Wbs1PersonBasic> {

	private static final class SingletonHolder {
		private static final Wbs1PersonBasicDAO instance = new Wbs1PersonBasicDAO();
	}

	private Wbs1PersonBasicDAO() {
		super(new Wbs1PersonBasic[] {});
	}

	public static Wbs1PersonBasicDAO getInstance() {
		return SingletonHolder.instance;
	}
}
