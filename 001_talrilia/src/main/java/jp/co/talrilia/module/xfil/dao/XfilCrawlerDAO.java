package jp.co.talrilia.module.xfil.dao;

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
}
