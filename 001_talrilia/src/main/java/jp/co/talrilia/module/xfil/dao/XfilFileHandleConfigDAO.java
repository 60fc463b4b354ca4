/*
 * Singleton data access for file handle configurations; beyond the ORM base it only binds the
 * xfil_file_handle_config table, named by its TableName enum constant.
 */
package jp.co.talrilia.module.xfil.dao;

import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * ファイルハンドル設定 (表 xfil_file_handle_config) の DAO
 */
public class XfilFileHandleConfigDAO extends OrmAbstractDAO<XfilFileHandleConfig> {

	private static final XfilFileHandleConfigDAO instance = new XfilFileHandleConfigDAO();

	private XfilFileHandleConfigDAO() {
		super(new XfilFileHandleConfig[] {});
		setTableName(XfilConstants.TableName.xfil_file_handle_config.name());
	}

	public static XfilFileHandleConfigDAO getInstance() {
		return instance;
	}
}
