/*
 * Gathers server-side helpers for the xdts module behind one lazily created singleton: building
 * model metadata, making an extraction condition for a whole table, preparing a copy target table,
 * and writing INSERT statements for tables into .sql files. createInsertQuery loops over schema
 * objects into createInsertQuery_L2. That method runs a SELECT, turns the result metadata into a
 * model through createMmdModelForSelect, strips columns the target dialect cannot define through
 * removeField, and hands the rows to an insert-writing task. The only state held is the HTTP
 * server controller, created once under the instance lock.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.module.webserver.WebServerController;
import jp.co.talrilia.module.xdts.httpserver.XdtsHttpServerController;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.rmo.XdtsExtractionConditionRMO;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.context.SqlContext;

public class XdtsServerUtil extends BcLoggableObject {

	/**
	 * Holder class idiom: the instance is built when getInstance first touches this class, and
	 * class initialization makes that thread-safe without explicit locking.
	 */
	private static final class SingletonHolder {
		private static final XdtsServerUtil instance = new XdtsServerUtil();
	}

	public static XdtsServerUtil getInstance() {
		return SingletonHolder.instance;
	}

	private XdtsServerUtil() {
	}

	/** HTTPサーバの制御 (初回に作る) */
	private WebServerController httpServerController;

	/**
	 * HTTPサーバの制御を返す。初回に作り、以後は同じものを返す (停止は開始したものに対して行う)。
	 *
	 * @return HTTPサーバの制御
	 */
	public synchronized WebServerController getHttpServerController() {
		// Being synchronized keeps two first callers from each creating a controller, so every
		// caller shares the same one.
		if (httpServerController == null) {
			httpServerController = new XdtsHttpServerController();
		}
		return httpServerController;
	}

	/**
	 * Builds one model per table name from the session's connection and dialect; the TreeMap keeps
	 * results in sorted name order, and a repeated name keeps only the last model.
	 */
	public Map<String, MmdModel> createMmdModelMap(DtsSession dtsSession, Collection<String> tableNameCollection)
			throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		Map<String, MmdModel> mmdMap = new TreeMap<String, MmdModel>();
		for (String tableName : tableNameCollection) {
			MmdModel mmdModel = sqlContext.createModelMetaData(dtsSession.getConnection(), tableName, true);
			mmdMap.put(tableName, mmdModel);
		}
		return mmdMap;
	}

	/**
	 * テーブルの全列を検索する抽出条件 ("SELECT * FROM テーブル") を作る。データソースに接続していなければ接続する。
	 * 抽出条件の名前はテーブル名。
	 *
	 * @param dtsSessionMain プログラムのデータベースのセッション (プロファイルを読む)
	 * @return 結果。エラーが無ければ userObject が抽出条件
	 */
	public BcResult createExtractionConditionByTable(DtsSession dtsSessionMain, long profileId, String tableName) throws Exception {
		// The profile's factory is created on demand (third argument true), and this work session
		// is destroyed in finally whether or not the condition gets built.
		DtsSession workSession = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionMain, (int) profileId, true).createSession(this);
		try {
			BcResult result = new XdtsExtractionConditionRMO().createExtractionCondition_L2(workSession, "SELECT * FROM " + tableName, getLogger());
			if (!result.hasError()) {
				// Only a result without errors carries a condition object, so the profile ID and
				// the table name are filled in only then.
				XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition) result.getUserObject();
				extractionCondition.profileId = (int) profileId;
				extractionCondition.name = tableName;
			}
			return result;
		} finally {
			workSession.desturuct();
		}
	}

	/**
	 * Selectにより作成されたResultSetMetaDataからMmdを作成する
	 * @param rsmd
	 * @param newTableName
	 * @return
	 * @throws Exception
	 */
	public MmdModel createMmdModelForSelect(ResultSetMetaData rsmd, String newTableName) throws Exception {
		// No field map, word manager, locale or column list is supplied; the field list is built
		// from rsmd with these left null.
		Map<String, MmdField> mmdFieldMap = null;
		DtsWordManager wordManager = null;
		Locale locale = null;
		List<String> columnNameList = null;
		List<MmdField> mmdFieldList = ScfMmdServerUtil.createMmdFieldList(rsmd, mmdFieldMap, wordManager, null, locale,
				columnNameList);

		MmdModel mmdModel = new MmdModel();
		mmdModel.tableName = newTableName;

		for (int i = 0; i < mmdFieldList.size(); ++i) {
			MmdField mmdField = mmdFieldList.get(i);
			mmdModel.addField(mmdField);
		}

		return mmdModel;
	}

	/**
	 * 複写先テーブルをDROPする
	 * 
	 * @param sqlConn
	 * @param tableName
	 * @param recreateTable
	 * @param truncateTable
	 * @param deleteRecord
	 * @return 
	 * @throws Exception
	 */
	public boolean dropTable(SqlConnection sqlConn, String tableName, boolean recreateTable, boolean truncateTable,
			boolean deleteRecord) throws Exception {
		// Returns whether the target table still exists afterward: false if it was absent or was
		// dropped (so it must be created), true if it was kept, possibly emptied. Truncate wins
		// over delete when both flags are set, and with neither flag the rows are left. Example:
		// an existing table with recreateTable false and truncateTable true is truncated, and the
		// method returns true.
		SqlContext sqlContext = sqlConn.getSqlContext();
		boolean existTable = sqlContext.existTable(sqlConn, tableName);
		getLogger().info("existTable=" + existTable);

		if (!existTable)
			return existTable;

		if (recreateTable) {
			// DROPしてから複写する
			getLogger().info("既存テーブルを削除中... テーブル名=" + tableName);
			sqlContext.dropTable(sqlConn, tableName);
			return false;
		}

		if (truncateTable) {
			// TRUNCATEしてから複写する
			getLogger().info(String.format("複写先テーブル '%s' のTRUNCATE中...", tableName));
			int cnt = sqlContext.truncateTable(sqlConn, tableName);
			getLogger().info("件数=" + cnt);
		} else if (deleteRecord) {
			// レコードをDELETEしてから複写する
			getLogger().info(String.format("複写先テーブル '%s' のレコードを削除中...", tableName));
			int cnt = sqlContext.deleteAllRow(sqlConn, tableName);
			getLogger().info("件数=" + cnt);
		}
		return existTable;
	}

	/**
	 * Query文作成
	 * 
	 * @param dtsSession
	 * @param schemaObjectCollection
	 * @param sqlContext
	 * @param processCondition
	 * @param logger
	 * @throws Exception
	 */
	public void createInsertQuery(DtsSession dtsSession, Collection<XdtsSchemaObject> schemaObjectCollection,
			SqlContext sqlContext, XdtsProcessCondition processCondition, BcLogger logger) throws Exception {
		// Each schema object gets its own .sql file from createInsertQuery_L2, which uses the
		// passed sqlContext rather than the session's.
		dtsSession.getSqlContext();

		for (XdtsSchemaObject schemaObject : schemaObjectCollection) {
			createInsertQuery_L2(dtsSession, schemaObject, sqlContext, processCondition, logger);
		}
	}

	/**
	 * INSERT文作成
	 * 
	 * @param dtsSession
	 * @param schemaObject
	 * @param sqlContext
	 * @param processCondition
	 * @param logger
	 * @throws Exception
	 */
	public void createInsertQuery_L2(DtsSession dtsSession, XdtsSchemaObject schemaObject, SqlContext sqlContext,
			XdtsProcessCondition processCondition, BcLogger logger) throws Exception {
		dtsSession.getSqlContext();

		// Output goes to destDirPath/name1.sql, so table ORDERS gives ORDERS.sql;
		// processCondition.append chooses between appending to an existing file and overwriting
		// it.
		File destFile = new File(processCondition.destDirPath, schemaObject.name1 + ".sql");
		logger.info("destFile=" + destFile.getPath());

		BcFileUtil.makeParent(destFile);
		FileOutputStream os = new FileOutputStream(destFile, processCondition.append);
		// Closing this writer in finally also closes os and flushes the text, which is encoded
		// with BcConstants.charset.
		OutputStreamWriter writer = new OutputStreamWriter(os, BcConstants.charset.name());
		try {
			String query = "SELECT * FROM " + schemaObject.name1;
			logger.info("query=" + query);

			SqlStatement stmt = dtsSession.getConnection().createStatement();
			SqlResultSet rs = stmt.executeQuery(query);

			MmdModel mmdModel = XdtsServerUtil.getInstance().createMmdModelForSelect(rs.getMetaData(),
					schemaObject.name1);

			SqlDefinitionCondition definitionCondition = SqlDefinitionCondition.createDefault();
			// Columns with no type definition in this dialect are dropped, with their original
			// ordinal positions kept (renumber false), before the INSERT template is built, so the
			// template and the task see only the remaining columns.
			removeField(sqlContext, mmdModel, definitionCondition, false, logger);

			String insertBaseQuery = sqlContext.createInsertQueryForPrepareStatement(mmdModel,
					BcRuntimeUtil.lineSeparator, true);
			logger.debug("insertBaseQuery=" + insertBaseQuery);

			// The task gets the open result set, the prepared-statement INSERT template and the
			// writer, and taskProcess writes the rows while the writer is still open.
			XsysCreateInsertSqlTask createInsertQueryTask = new XsysCreateInsertSqlTask();
			createInsertQueryTask.setResultSet(rs);
			createInsertQueryTask.setCondition(sqlContext, insertBaseQuery, mmdModel, processCondition, writer);
			createInsertQueryTask.taskProcess();
		} catch (Exception ex) {
			throw ex;
		} finally {
			writer.close();
		}
	}

	/**
	 * Removes from mmdModel each column for which sqlContext builds an empty type definition, each
	 * index that uses such a column, and the primary index name if that index went; renumber then
	 * closes the gaps in ordinalPosition.
	 */
	public void removeField(SqlContext sqlContext, MmdModel mmdModel, SqlDefinitionCondition definitionCondition,
			boolean renumber, BcLogger logger) throws Exception {
		List<MmdField> removeFieldList = new ArrayList<MmdField>();

		// 複写対象外のカラムを removeFieldList へ格納 (後ろから順に)
		int fieldCount = mmdModel.getFieldCount();
		for (int i = 0; i < fieldCount; ++i) {
			// Walking from the last field puts removeFieldList in descending position order, which
			// the removal loop below depends on.
			int index = (fieldCount - i - 1);
			MmdField mmdField = mmdModel.getField(index);

			String definition = sqlContext.createColumnTypeDefinition(mmdField, definitionCondition);

			if (BcStringUtil.isEmpty(definition)) {
				removeFieldList.add(mmdField);
				logger.info("複写対象外:" + mmdField.tableColumnName);
			}
		}
		logger.info("複写対象外の列数=" + removeFieldList.size());

		// 複写対象外カラムを含むインデックス定義を除去する
		List<MmdIndex> removeIndexList = new ArrayList<MmdIndex>();
		for (MmdIndex mmdIndex : mmdModel.indexMap.values()) {
			for (int i = 0; i < mmdIndex.indexElementList.size(); ++i) {
				MmdIndexElement indexElement = mmdIndex.indexElementList.get(i);

				for (int j = 0; j < removeFieldList.size(); ++j) {
					MmdField mmdField = removeFieldList.get(j);

					// 複写対象外の列を含むインデックス情報を削除する
					if (indexElement.columnName.equalsIgnoreCase(mmdField.columnName)) {
						if (!removeIndexList.contains(mmdIndex)) {
							removeIndexList.add(mmdIndex);
						}
						break;
					}
				}
			}
		}

		// removeIndexList の内容で indexMap から除外する
		for (int i = 0; i < removeIndexList.size(); ++i) {
			MmdIndex indexToRemove = removeIndexList.get(i);
			// Each index must be keyed in indexMap by its own name; one not found under that name
			// raises an exception.
			MmdIndex removedIndex = mmdModel.indexMap.remove(indexToRemove.name);
			if (removedIndex == null) {
				throw new Exception("mmdIndex2=" + removedIndex);
			}

			if (indexToRemove.name.equalsIgnoreCase(mmdModel.primaryIndexName)) {
				mmdModel.primaryIndexName = null;
			}
		}

		// removeFieldList のカラムを削除する
		for (int i = 0; i < removeFieldList.size(); ++i) {
			MmdField mmdField = removeFieldList.get(i);
			// Removing by ordinalPosition - 1 in descending order leaves the lower indexes
			// unshifted: with positions 5 and 2 removed, index 4 goes first, then index 1, which
			// still holds the right field.
			mmdModel.removeField(mmdField.ordinalPosition - 1);
		}

		// 列のシーケンス番号を詰める
		if (renumber) {
			// Example: five fields with positions 2 and 5 removed leave positions 1, 3, 4, which
			// become 1, 2, 3.
			for (int i = 0; i < mmdModel.getFieldCount(); ++i) {
				MmdField mmdField = mmdModel.getField(i);
				mmdField.ordinalPosition = i + 1;
			}
		}
	}

}
