/*
 * Gives the xdts_timer table a lazily created singleton DAO: the holder class, and so the instance
 * with its table name, is built on the first getInstance call.
 */
package jp.co.talrilia.module.xdts.dao;

import jp.co.talrilia.module.xdts.model.XdtsTimer;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * タイマーの表 xdts_timer の DAO。
 */
public class XdtsTimerDAO extends OrmAbstractDAO<XdtsTimer> {

	private static final class SingletonHolder {
		private static final XdtsTimerDAO instance = new XdtsTimerDAO();
	}

	private XdtsTimerDAO() {
		super(new XdtsTimer[] {});
		setTableName("xdts_timer");
	}

	public static XdtsTimerDAO getInstance() {
		return SingletonHolder.instance;
	}
}
