/*
 * Singleton DAO for crawl records, bound to the xfil_crawl table; its query and update behaviour
 * comes from OrmAbstractDAO.
 */
package jp.co.talrilia.module.xfil.dao;

import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilCrawl;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * クロールの記録 (表 xfil_crawl) の DAO
 */
public class XfilCrawlDAO extends OrmAbstractDAO<XfilCrawl> {

	private static final XfilCrawlDAO instance = new XfilCrawlDAO();

	private XfilCrawlDAO() {
		super(new XfilCrawl[] {});
		// The table name is the enum constant's name, so it must match the database table exactly.
		setTableName(XfilConstants.TableName.xfil_crawl.name());
	}

	public static XfilCrawlDAO getInstance() {
		return instance;
	}
}
