/*
 * Rechecks whether the files recorded for one index group still exist. taskProcess runs the scan
 * and closes the work session whether or not the scan throws. The scan selects the group's
 * entities, maps each row into an entity, runs the server utility's file check, then writes the
 * entity back and commits. A failure on one row is logged and the scan goes on with the next row.
 */
package jp.co.talrilia.module.xfil.server;

import java.util.Collection;
import java.util.concurrent.Future;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.task.TskAbstractCallable2;

/**
 * <pre>
 * ファイル存在確認タスク
 * </pre>
 *
 */
public class XfilFileExistenceCheckTask extends TskAbstractCallable2 {
	
	/** フューチャ */
	public Future future;

	/** ワーク用データソースセッション */
	public DtsSession dtsSessionWk;
	
	/** URIエンティティ DAO */
	public XfilUriEntityDAO uriEntityDao;
	
	/** インデックスグループID */
	public long indexGroupId;

	@Override
	public Object taskProcess() throws Exception {
		try {
			taskProcess_L2();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				dtsSessionWk.close();
			} catch (Exception e) {
				throw e;
			}
		}
		return null;
	}


	/**
	 * タスク処理<br>
	 * 
	 * @throws Exception 例外
	 */
	protected void taskProcess_L2() throws Exception {
		SqlContext sqlContext = dtsSessionWk.getSqlContext();
		getLogger().debug("sqlContext=" + sqlContext);

		// The query is built with this locally fetched DAO for the xfil_entity table, while
		// existenceCheck writes through the uriEntityDao field.
		XfilUriEntityDAO uriEntityDao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
		String alias = "uri";
		// Apart from indexGroupId and includeSub, every filter argument is passed as -1, null or
		// false.
		long idFrom = -1;
		long indexGroupId = this.indexGroupId;
		long crawlId = -1;
		String driveLetter = null;
		String directory = null;
		String filename = null;
		Collection<String> extensionList = null;
		boolean includeSub = true;
		Short inspectionStatus = null;
		int maxRows = -1;
		boolean fuzzy = false;
		long[] exceptIdArray = null;
		String path = null;
		SqlSelectQuery selectQuery = uriEntityDao.createSelectQuery(sqlContext, XfilUriEntityDAO.Mode.id, alias, idFrom, indexGroupId, crawlId, driveLetter, directory, filename, extensionList, includeSub, inspectionStatus, maxRows, fuzzy, path, exceptIdArray);
		
		// OutputDirectives
		selectQuery.getSelectColumnList().addAll(uriEntityDao.getColumnNameList(alias));
		String query = sqlContext.buildSelectQuery(selectQuery);
		getLogger().debug("query=" + query);
		
		
		SqlStatement stmt = dtsSessionWk.getConnection().createStatement();
		try {
			SqlResultSet rs = stmt.executeQuery(query);
			while (rs.next()) {
				XfilUriEntity uriEntity = new XfilUriEntity();
				uriEntityDao.getPersistenceProxy().getEntity(dtsSessionWk, rs, uriEntity);
				try {
					existenceCheck(uriEntity);
				} catch (Exception e) {
					getLogger().error(e);
				}
			}
			rs.close();
		} catch (Exception e) {
			throw e;
		} finally {
			stmt.close();
		}
		
		
		getLogger().info("File existence check finished. indexGroupId=" + this.indexGroupId);
	}
	
	
	/**
	 * Each entity is committed on its own, so rows already checked stay saved if a later row
	 * fails.
	 */
	protected void existenceCheck(XfilUriEntity uriEntity) throws Exception {
		getLogger().info("file=" + uriEntity.name);
		XfilServerUtil.getInstance().checkFileExists(uriEntity, getLogger());
		
		uriEntityDao.putEntity(dtsSessionWk, uriEntity);
		dtsSessionWk.commit();
	}

}
