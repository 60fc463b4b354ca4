/*
 * Reads delivery addresses from table wbs1_address through the ORM base, as a single shared
 * instance.
 */
package jp.co.talrilia.module.wbs1.dao;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.model.Wbs1Address;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * 人の配送先の住所 (表 wbs1_address、人ごとに1行).
 */
public class Wbs1AddressDAO extends OrmAbstractDAO<Wbs1Address> {

	private static final class SingletonHolder {
		private static final Wbs1AddressDAO instance = new Wbs1AddressDAO();
	}

	private Wbs1AddressDAO() {
		super(new Wbs1Address[] {});
	}

	public static Wbs1AddressDAO getInstance() {
		return SingletonHolder.instance;
	}

	/** @return 人の住所。無ければ null */
	public Wbs1Address getByPersonId(DtsSession dtsSession, long personId) throws Exception {
		// The entity's primary key is personId, so this key lookup returns the person's single
		// row.
		return getById(dtsSession, personId);
	}
}
