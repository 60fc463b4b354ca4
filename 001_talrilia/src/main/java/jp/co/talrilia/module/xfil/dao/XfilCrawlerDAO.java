/*
 * Singleton data access for crawler rows: the private constructor binds the ORM base to the
 * xfil_crawler table, named by its TableName enum constant, and getList reads every row.
 */
package jp.co.talrilia.module.xfil.dao;

import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * クローラ (表 xfil_crawler) の DAO
 */
public class XfilCrawlerDAO extends OrmAbstractDAO<XfilCrawler> {

	private static final XfilCrawlerDAO instance = new XfilCrawlerDAO();

	private XfilCrawlerDAO() {
		super(new XfilCrawler[] {});
		setTableName(XfilConstants.TableName.xfil_crawler.name());
	}

	public static XfilCrawlerDAO getInstance() {
		return instance;
	}

	/** 全てのクローラ (ID の順) */
	public List<XfilCrawler> getList(DtsSession dtsSession) throws Exception {
		// The column list is generated from the XfilCrawler entity class, so it follows that
		// class's fields, and ORDER BY id keeps the order the same from call to call.
		String query = "SELECT " + getPersistenceProxy().createSelectColumnPhrase(getEntityClass()) + " FROM " + getTableName() + " ORDER BY id";
		return getEntityList(dtsSession, query);
	}
}
