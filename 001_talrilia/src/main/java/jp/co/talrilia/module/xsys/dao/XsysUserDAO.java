/*
 * DAO for the user table xsys_user; it only sets the table name and adds nothing to the inherited
 * operations.
 */
package jp.co.talrilia.module.xsys.dao;

import jp.co.talrilia.module.xsys.model.XsysUser;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * 利用者の表 xsys_user の DAO.
 */
public class XsysUserDAO extends OrmAbstractDAO<XsysUser> {

	/**
	 * Created on the first getInstance call, when the holder class is loaded.
	 */
	private static final class SingletonHolder {
		private static final XsysUserDAO instance = new XsysUserDAO();
	}

	private XsysUserDAO() {
		super(new XsysUser[] {});
		setTableName("xsys_user");
	}

	public static XsysUserDAO getInstance() {
		return SingletonHolder.instance;
	}
}
