/*
 * Reads and writes per-site key/value properties in the wbsv_site_property table, where the id
 * column holds the site id. createSelectQuery builds the select model, and getMap renders it with
 * the session's SqlContext and runs it to collect key_ to value_ pairs. putProperty stores one key
 * by trying an UPDATE and falling back to an INSERT when no row changed. deleteBySiteId removes a
 * site's rows. Each method takes its connection and SqlContext from the DtsSession passed in.
 */
package jp.co.talrilia.web.dao;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.sql.model.SqlWhereElement;

public class WbsvSitePropertyDAO extends OrmAbstractDAO {

	/**
	 * The holder class creates the single instance on the first getInstance call, and the
	 * constructor binds it to the wbsv_site_property table.
	 */
	private static final class SingletonHolder{
		private static final WbsvSitePropertyDAO instance = new WbsvSitePropertyDAO();
	}

	private WbsvSitePropertyDAO() {
		super();
		setTableName("wbsv_site_property");
	}

	public static WbsvSitePropertyDAO getInstance() {
		return SingletonHolder.instance;
	}

	public static final int MODE_default = 1;

	/**
	 * Selects id, key_ and value_ in that order, and getMap relies on this when it reads columns 2
	 * and 3. A siteId of zero or below adds no filter, so the rows of every site are selected.
	 */
	public SqlSelectQuery createSelectQuery(SqlContext sqlCtx, int mode, String alias, int siteId) throws Exception {
		String aliasWk = SqlUtil.tableAliasToNotNull(alias);
		SqlSelectQuery query = new SqlSelectQuery();
		query.addSelectColumn(aliasWk+"id");
		query.addSelectColumn(aliasWk+"key_");
		query.addSelectColumn(aliasWk+"value_");
		if (siteId>0) {
			SqlWhereElement we = new SqlWhereElement();
			we.setLogical_AND();
			we.setFormula(aliasWk+"id"+" ="+siteId);
			query.addWhereElement(we);
		}
		query.setFromClause(getTableName()+ " AS "+alias);
		// Only MODE_default adds ordering, first by id and then by key_.
		if (mode==MODE_default) {
			query.getOrderByList().add(aliasWk+"id");
			query.getOrderByList().add(aliasWk+"key_");
		}
		// Columns that getColumnNameList reports for the alias are appended after the three added
		// above, so positions 1 to 3 stay the same.
		query.getSelectColumnList().addAll(getColumnNameList(alias));

		return query;
	}

	public Map<String,String> getMap(DtsSession dtsSession, int siteId)  throws Exception {
		// Non-positive ids are rejected here because createSelectQuery would otherwise drop the
		// filter and return every site's properties.
		if (siteId<=0) {
			throw new Exception("siteId="+siteId);
		}
		SqlContext sqlCtx = dtsSession.getSqlContext();
		SqlSelectQuery query = createSelectQuery(sqlCtx, MODE_default,"a",siteId);
		String sql = sqlCtx.buildSelectQuery(query);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		Map<String,String> map = new HashMap<String,String>();
		try {
			SqlResultSet rs = stmt.executeQuery(sql);
			while(rs.next()) {
				String key = rs.getString(2);
				String value = rs.getString(3);
				// If a key appears more than once, the value from its last row wins.
				map.put(key, value);
			}
			rs.close();
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			// The statement is closed on every path, but the result set is closed only when
			// reading succeeds.
			stmt.close();
		}
	}

	/**
	 * サイトIDに紐づく全レコードを削除する
	 * @param siteId サイトID
	 * @return 削除件数
	 * @throws Exception 例外
	 */
	public int deleteBySiteId(DtsSession dtsSession ,int siteId) throws Exception {
		String query = "DELETE FROM "+getTableName() + " WHERE id = "+siteId;
		return SqlUtil.executeUpdate(dtsSession.getConnection(), query);
	}


	/**
	 * プロパティを格納する
	 * @param key キー
	 * @param value 値
	 * @return 更新件数
	 * @throws Exception 例外
	 */
	public int putProperty(DtsSession dtsSession,int siteId, String key, String value) throws Exception {
		SqlContext sqlCtx = dtsSession.getSqlContext();
		// Key and value are rendered as SQL values through sqlCtx.toSet, while siteId is
		// concatenated as a number.
		String query = "UPDATE "+getTableName() +" SET value_ = "+sqlCtx.toSet(value) + " WHERE id = "+siteId + " AND key_ = " + sqlCtx.toSet(key);
		int recCnt = SqlUtil.executeUpdate(dtsSession.getConnection(), query);
		if (recCnt>0) {
			return recCnt;
		}
		// When the UPDATE matched no row, the key is new for this site and is inserted. For
		// example, the first putProperty(s, 5, "k", "v") updates 0 rows and returns the INSERT
		// count.
		query = "INSERT INTO "+getTableName()+ " (id, key_, value_)" +
				" VALUES (" + siteId + "," + sqlCtx.toSet(key) + ","+sqlCtx.toSet(value)+")";
		recCnt = SqlUtil.executeUpdate(dtsSession.getConnection(), query);
		return recCnt;
	}
}
