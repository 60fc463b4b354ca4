/*
 * Copies tables from a source connection to a destination connection through a chain of layered
 * methods. copyRow opens the error file and applies the commit mode. copyRow_L2 loops over the
 * schema objects. copyRow_L3 builds the destination model, drops or clears the table, creates it
 * when absent, copies rows and optionally rebuilds indexes. copyRow_L4 reads the source in pages,
 * and copyRow_L5 hands each result set to XsysResultSetCopyTask. One error writer is passed down
 * the whole chain and receives failure stack traces.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xdts.common.XdtsSqlConditionUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.task.TskAbstractCallable;

public class XdtsRowCopyTask extends TskAbstractCallable<BcResult>
{
	@Override
	public BcResult taskProcess() throws Exception
	{
		// No copying happens here; the task returns an empty result, and copying runs only when
		// copyRow is called.
		BcResult result = new BcResult();

		return result;
	}

	/**
	 * @param sqlConn1 接続1 コピー元
	 * @param sqlConn2 接続2 コピー先
	 * @param schemaObjectCollection コピー対象のスキーマオブジェクト
	 * @param processCondition 処理条件
	 * @throws Exception
	 */
	public void copyRow(
			SqlConnection sqlConn1,
			SqlConnection sqlConn2,
			Collection<XdtsSchemaObject> schemaObjectCollection,
			XdtsProcessCondition processCondition
	)
	throws Exception
	{
		getLogger().debug("commitMode=" + processCondition.commitMode);

		//エラーファイル
		File errorFile = new File(processCondition.errorFilePath);
		getLogger().info("errorFile=" + errorFile.getPath());
		BcFileUtil.makeParent(errorFile);
		OutputStreamWriter errorWriter = null;
		try
		{
			// The error file is opened with append false, so each run overwrites it, and it is
			// written in BcConstants.charset.
			errorWriter = new OutputStreamWriter(new FileOutputStream(errorFile, false), BcConstants.charset.name());

			// AUTO turns on autocommit before any copy. TABLE commits after each table in
			// copyRow_L2, and FINAL commits once after all tables.
			if(processCondition.commitMode == XdtsConstants.CommitMode.AUTO)
			{
				sqlConn2.setAutoCommit(true);
			}
			//テーブルコピー処理第２層
			copyRow_L2(sqlConn1, sqlConn2, schemaObjectCollection, processCondition, errorWriter);
			//FINALの場合
			if(processCondition.commitMode == XdtsConstants.CommitMode.FINAL)
			{
				//コミット
				sqlConn2.commit();
			}

			// This reset is reached only when the copy finishes without an exception.
			sqlConn2.setAutoCommit(false);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			//エラーファイルを閉じる
			if(errorWriter != null)
			{
				// Closing in finally releases the error file whether or not the copy threw.
				errorWriter.close();
			}
		}
	}

	/**
	 * @param sqlConn1 接続1 コピー元
	 * @param sqlConn2 接続2 コピー先
	 * @param schemaObjectCollection コピー対象のスキーマオブジェクト
	 * @param processCondition 処理条件
	 * @param errorWriter エラーファイル
	 * @throws Exception
	 */
	public void copyRow_L2(
			SqlConnection sqlConn1,
			SqlConnection sqlConn2,
			Collection<XdtsSchemaObject> schemaObjectCollection,
			XdtsProcessCondition processCondition,
			Writer errorWriter
	)
	throws Exception
	{
		// Each schema object's name1 is read as the source table name; its source model is rebuilt
		// on every pass.
		for(XdtsSchemaObject schemaObject : schemaObjectCollection)
		{
			SqlContext sqlContext1 = sqlConn1.getSqlContext();

			//コピー元テーブルからモデル情報を作成
			MmdModel mmdModel1 = sqlContext1.createModelMetaData(sqlConn1, schemaObject.name1);

			//テーブルコピー処理第３層
			copyRow_L3(sqlConn1, sqlConn2, mmdModel1, processCondition, errorWriter);
			//TABLEの場合
			if(processCondition.commitMode == XdtsConstants.CommitMode.TABLE)
			{
				//コミット
				sqlConn2.commit();
			}
		}
	}

	/**
	 * @param sqlConn1 接続1 コピー元
	 * @param sqlConn2 接続2 コピー先
	 * @param mmdModel1 モデル1 コピー元
	 * @throws Exception
	 */
	public void copyRow_L3(
			SqlConnection sqlConn1,
			SqlConnection sqlConn2,
			MmdModel mmdModel1,
			XdtsProcessCondition processCondition,
			Writer errorWriter
	)
	throws Exception
	{
		SqlContext sqlContext1 = sqlConn1.getSqlContext();
		SqlContext sqlContext2 = sqlConn2.getSqlContext();

		/*
		 * create table用のモデル情報加工
		 */
		MmdModel mmdModel2 = createTablePre(sqlContext1, mmdModel1, sqlContext2, processCondition.definitionCondition);

		/*
		 * テーブルDROP
		 */
		boolean existTable = XdtsServerUtil.getInstance().dropTable(sqlConn2, mmdModel2.tableName,
				processCondition.recreateTable, processCondition.truncateTable, processCondition.deleteRecord);

		/*
		 * テーブル作成
		 * ・テーブルがない場合
		 * 　・上位レイヤーでDROP済みか
		 * 　・もともと存在しなかった
		 */
		if(!existTable)
		{
			// The table is created only when dropTable reports it absent, either because it was
			// just dropped or because it never existed.
			createTable(processCondition, mmdModel2, sqlConn2, errorWriter);
		}

		/*
		 * 行コピー
		 */
		copyRow_L4(sqlConn1, sqlConn2, mmdModel2,
				processCondition.copyRowUnit,
				processCondition.ignoreException,
				errorWriter);

		/*
		 * インデックス作成
		 * ・再作成フラグがONの場合のみ作成
		 */
		if(processCondition.recreateTable)
		{
			// Indexes are built only when recreateTable is set.
			createIndex(sqlConn2, mmdModel2, processCondition, errorWriter);
		}
	}

	/**
	 * @param sqlConn1 接続1 コピー元
	 * @param sqlConn2 接続2 コピー先
	 * @param mmdModel2 モデル2 コピー先
	 * @param rowCopyUnit 行コピー単位
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public long copyRow_L4(
			SqlConnection sqlConn1,
			SqlConnection sqlConn2,
			MmdModel mmdModel2,
			long rowCopyUnit,
			boolean ignoreException,
			Writer errorWriter
	)
	throws Exception
	{
		SqlContext sqlContext1 = sqlConn1.getSqlContext();

		//コピー元テーブルからモデル情報を作成
		MmdModel mmdModel1 = sqlContext1.createModelMetaData(sqlConn1, mmdModel2.tableName);
		//SELECTクエリを作成
		SqlSelectQuery selectQuery = XdtsSqlConditionUtil.createSelectQuery(sqlContext1, mmdModel1);
		//主キー取得
		MmdIndex primaryIndex = mmdModel1.getPrimaryIndex();
		// Ordering by the primary key keeps paging stable; without an ORDER BY, successive offset
		// queries could return overlapping or missing rows.
		if(primaryIndex != null)
		{
			//主キーでOrderBy
			List<String> orderByList = XdtsSqlConditionUtil.createOrderByList(primaryIndex);
			//検索クエリに設定
			selectQuery.getOrderByList().addAll(orderByList);
		}
		//行数取得
		long rowCount = sqlContext1.getRowCount(sqlConn1, mmdModel2.tableName);
		getLogger().info("rowCount=" + rowCount);
		//行コピー単位からループ回数算出
		long roopCnt=1;
		// The pass count is the row count divided by the unit, rounded up. For 2500 rows with a
		// unit of 1000, that is 2 passes with a remainder of 500, giving 3. A unit of 0 or less
		// leaves one pass over the whole table. With 0 rows and a positive unit the count is 0, so
		// no query runs.
		if(rowCopyUnit > 0)
		{
			roopCnt = rowCount / rowCopyUnit;
			if (rowCount % rowCopyUnit > 0)
			{
				roopCnt++;
			}
		}

		long updateCountSum = 0;
		for(int i = 0; i < roopCnt; i++)
		{
			//もし１回で終わらないなら、行Limit値指定
			if(roopCnt > 1)
			{
				// The limit and offset are set only when paging is needed. With a unit of 1000,
				// pass 0 uses offset 1 and pass 1 uses offset 1001.
				selectQuery.rowLimit = rowCopyUnit;
				selectQuery.rowOffset = i*rowCopyUnit+1;
			}

			String query = sqlContext1.buildSelectQuery(selectQuery);
			getLogger().info("selectQuery=" + query);

			// The result set is consumed inside this block by copyRow_L5, before the statement is
			// closed.
			try(SqlStatement stmt = sqlConn1.createStatement())
			{
				SqlResultSet rs = stmt.executeQuery(query);
				//行コピー処理第５層
				long updateCount = copyRow_L5(rs, sqlConn2, mmdModel2, ignoreException, errorWriter);
				updateCountSum += updateCount;
				getLogger().info("updateCount=" + updateCount + " updateCountSum=" + updateCountSum);
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		return updateCountSum;
	}

	/**
	 * @param rs
	 * @param sqlConn2
	 * @throws Exception
	 */
	public long copyRow_L5(
			SqlResultSet rs,
			SqlConnection sqlConn2,
			MmdModel mmdModel2,
			boolean ignoreException,
			Writer errorWriter
	)
	throws Exception
	{
		//Taskにコピー処理を委託
		XsysResultSetCopyTask resultSetCopyTask = new XsysResultSetCopyTask();
		resultSetCopyTask.setLogger(getLogger());
		resultSetCopyTask.setResultSet(rs);

		resultSetCopyTask.setCondition(sqlConn2, mmdModel2, ignoreException, errorWriter);

		resultSetCopyTask.taskProcess();

		return resultSetCopyTask.updateCount;
	}

	/**
	 * @param mmdModel1
	 * @param sqlContext2
	 * @throws Exception
	 */
	public MmdModel createTablePre(
			SqlContext sqlContext1,
			MmdModel mmdModel1,
			SqlContext sqlContext2,
			SqlDefinitionCondition definitionCondition
	)
	throws Exception
	{
		//コピー先のContextに変換
		MmdModel mmdModel2 = sqlContext1.convertModelMetaData(mmdModel1, sqlContext2);
		// Converting the model to the destination context comes first, so the reserved-word check
		// runs on the destination's column definitions.
		for (int i = 0; i < mmdModel2.getFieldCount(); i++)
		{
			MmdField mmdField = mmdModel2.getField(i);
			//予約語の場合、末尾に_を付与
			if (sqlContext2.isReservedWord(mmdField.columnName))
			{
				// A column that the destination treats as a reserved word is renamed, for example
				// ORDER becomes ORDER_, so the generated CREATE TABLE still parses.
				mmdField.columnName = mmdField.columnName + "_";
			}
		}

		//コピー先に含まれない列を削除
		XdtsServerUtil.getInstance().removeField(sqlContext2, mmdModel2, definitionCondition, true, getLogger());

		// The returned model has already had columns pruned by removeField, so both table creation
		// and row copy use only the remaining columns.
		return mmdModel2;
	}

	/**
	 * @param processCondition 処理条件
	 * @param mmdModel2 モデル２
	 * @param sqlConn2 接続２
	 * @param errorWriter エラーファイル
	 * @throws Exception
	 */
	public void createTable(
			XdtsProcessCondition processCondition,
			MmdModel mmdModel2,
			SqlConnection sqlConn2,
			Writer errorWriter
	)
	throws Exception
	{
		// Unlike createIndex, a failure here is not caught and stops the copy even when
		// ignoreException is set.
		SqlContext sqlContext2 = sqlConn2.getSqlContext();

		/*
		 * テーブルを作成
		 */
		getLogger().info("テーブルを作成中... テーブル名=" + mmdModel2.tableName);

		//テーブル作成のクエリを生成
		String query = sqlContext2.createCreateTableQuery(mmdModel2, false, processCondition.definitionCondition);
		getLogger().info("query=" + query);
		//テーブル作成
		SqlUtil.executeUpdate(sqlConn2, query);
	}

	/**
	 * @param sqlConn 接続２
	 * @param mmdModel
	 */
	public void createIndex(
			SqlConnection sqlConn,
			MmdModel mmdModel,
			XdtsProcessCondition processCondition,
			Writer errorWriter
	)
	throws Exception
	{
		getLogger().info("インデックスを作成中... テーブル名=" + mmdModel.tableName);

		SqlContext sqlContext = sqlConn.getSqlContext();

		try
		{
			//インデックス作成
			sqlContext.createIndex(sqlConn, mmdModel, getLogger());
		}
		catch (Exception ex)
		{
			// The stack trace is always written to the error file; it is rethrown only when
			// ignoreException is off.
			String stackTrace = BcLogUtil.getStackTrace(ex);
			errorWriter.append(stackTrace);

			if(!processCondition.ignoreException)
			{
				throw ex;
			}
		}
	}
}
