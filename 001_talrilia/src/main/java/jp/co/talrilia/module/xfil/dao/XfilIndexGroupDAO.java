/*
 * Singleton data access for index groups: the constructor binds the ORM base to the
 * xfil_index_group table, and getList returns every group in id order.
 */
package jp.co.talrilia.module.xfil.dao;

import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * インデックスグループ (表 xfil_index_group) の DAO
 */
public class XfilIndexGroupDAO extends OrmAbstractDAO<XfilIndexGroup> {

	private static final XfilIndexGroupDAO instance = new XfilIndexGroupDAO();

	private XfilIndexGroupDAO() {
		super(new XfilIndexGroup[] {});
		setTableName(XfilConstants.TableName.xfil_index_group.name());
	}

	public static XfilIndexGroupDAO getInstance() {
		return instance;
	}

	/** 全てのインデックスグループ (ID の順) */
	public List<XfilIndexGroup> getList(DtsSession dtsSession) throws Exception {
		// The selected columns are generated from the XfilIndexGroup entity class, and with no
		// WHERE clause every row is read.
		String query = "SELECT " + getPersistenceProxy().createSelectColumnPhrase(getEntityClass()) + " FROM " + getTableName() + " ORDER BY id";
		return getEntityList(dtsSession, query);
	}
}
