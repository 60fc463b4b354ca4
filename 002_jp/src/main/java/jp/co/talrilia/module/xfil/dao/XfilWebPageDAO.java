/*
 * Looks up rows of the xfil_web_page table by host and directory. createSelectQuery turns each
 * non-empty argument into an ANDed equality condition and takes its ORDER BY from the mode.
 * getList adds the entity columns and runs the query, and getByUrl keeps only the first row. A
 * single shared instance is created on first use.
 */
package jp.co.talrilia.module.xfil.dao;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilWebPage;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.sql.model.SqlWhereElement;

/**
 * DAO
 */
public class XfilWebPageDAO extends OrmAbstractDAO<XfilWebPage> {

	// ========================================
	// フィールド
	// ========================================

	public enum Mode {
		/**
		 * The text is appended after the table alias, so rows sort by host and then directory.
		 */
		host("host, directory"),
		;
		public final String orderBy;
		Mode(String orderBy) {
			this.orderBy = orderBy;
		}
	}

	/* シングルトン */
	private static final class SingletonHolder {
		/**
		 * The holder class, and so the DAO, is initialized on the first getInstance call, and the
		 * JVM does this only once.
		 */
		private static final XfilWebPageDAO instance = new XfilWebPageDAO();
	}

	// ========================================
	// コンストラクタ
	// ========================================

	/**
	 * コンストラクタ
	 */
	private XfilWebPageDAO() {
		super(new XfilWebPage[] {});
		// The table name is fixed here, unlike the URI DAO, which takes one per instance.
		setTableName(XfilConstants.TableName.xfil_web_page.name());
	}

	/**
	 * インスタンス取得
	 */
	public static XfilWebPageDAO getInstance() {
		return SingletonHolder.instance;
	}

	public SqlSelectQuery createSelectQuery(SqlContext sqlContext, Mode mode, String alias, String host, String directory) throws Exception {
		String aliasWk = SqlUtil.tableAliasToNotNull(alias);
		SqlSelectQuery selectQuery = new SqlSelectQuery();
		// An empty host or directory adds no condition, so passing both empty matches every row.
		if (!BcStringUtil.isEmpty(host)) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(aliasWk + "host" + sqlContext.toCondition_string("=", host));
			selectQuery.addWhereElement(whereElement);
		}
		if (!BcStringUtil.isEmpty(directory)) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(aliasWk + "directory" + sqlContext.toCondition_string("=", directory));
			selectQuery.addWhereElement(whereElement);
		}
		selectQuery.setFromClause(getTableName() + " AS " + alias);
		selectQuery.getOrderByList().add(aliasWk + mode.orderBy);
		return selectQuery;
	}

	public <T> List<T> getList(DtsSession dtsSession, Mode mode, String host, String directory) throws Exception
	{
		SqlContext sqlContext = dtsSession.getSqlContext();
		String alias = "a";
		SqlSelectQuery selectQuery = createSelectQuery(sqlContext, mode, alias, host, directory);
		selectQuery.getSelectColumnList().addAll(getColumnNameList(alias));
		String query = sqlContext.buildSelectQuery(selectQuery);
		return (List<T>) getEntityList(dtsSession, query);
	}

	/**
	 * Returns the first matching row in host, directory order.
	 */
	public <T> T getByUrl(DtsSession dtsSession, String host, String directory) throws Exception {
		List<T> entityList = getList(dtsSession, Mode.host, host, directory);
		return BcCollectionUtil.getFirst(entityList);
	}

}
