/*
 * Copies rows table by table from sqlConn1 to sqlConn2. copyRow opens the error file, applies the
 * commit mode and passes each schema object through copyRow_L2 to copyRow_L3. copyRow_L3 aligns
 * the source and destination column sets in createTablePre, then prepares or creates the
 * destination table. It copies rows in batches through copyRow_L4 and copyRow_L5, and rebuilds
 * indexes when tables are recreated. processCondition.commitMode decides commit timing: AUTO turns
 * auto-commit on, TABLE commits after each table, and FINAL commits once at the end. taskProcess
 * does no copying.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcCloneUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsSqlConditionUtil;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.task.TskAbstractCallable;

public class XdtsRowCopyTask extends TskAbstractCallable<BcResult> {

    /**
     * Returns an empty result; the copy runs only when a caller invokes copyRow directly.
     */
    @Override
    public BcResult taskProcess() throws Exception {
        BcResult result = new BcResult();
        return result;
    }

    public void copyRow(SqlConnection sqlConn1, SqlConnection sqlConn2,
            Collection<XdtsSchemaObject> schemaObjectCollection, XdtsProcessCondition processCondition)
            throws Exception {

        // エラー出力ファイル
        File errorFile = new File(processCondition.errorFilePath);
        // The error file is opened with append set to false, so each run overwrites earlier
        // errors; it is written in BcConstants.charset.
        getLogger().info("errorFile=" + errorFile.getPath());

        // ディレクトリが存在しない場合、作成する。
        BcFileUtil.makeParent(errorFile);

        // エラー出力用
        try (OutputStreamWriter errorWriter = new OutputStreamWriter(
                new FileOutputStream(errorFile, false), BcConstants.charset.name())) {

            // AUTO switches the destination to auto-commit before any row is written; TABLE and
            // FINAL leave the mode untouched and commit explicitly.
            if (processCondition.commitMode == XdtsConstants.CommitMode.AUTO) {
                sqlConn2.setAutoCommit(true);
            }

            copyRow_L2(sqlConn1, sqlConn2, schemaObjectCollection, processCondition, errorWriter);

            // 最後にコミット
            if (processCondition.commitMode == XdtsConstants.CommitMode.FINAL) {
                sqlConn2.commit();
            }

            // Turns auto-commit back off; this is reached only when the copy finishes without an
            // exception.
            sqlConn2.setAutoCommit(false);
        }
    }

    /**
     * Source metadata is read live from each schema object's name1, so copyRow_L3 works on the
     * table's current column list.
     */
    public void copyRow_L2(SqlConnection sqlConn1, SqlConnection sqlConn2,
            Collection<XdtsSchemaObject> schemaObjectCollection,
            XdtsProcessCondition processCondition, Writer errorWriter) throws Exception {

        for (XdtsSchemaObject schemaObject : schemaObjectCollection) {
            SqlContext sqlContext1 = sqlConn1.getSqlContext();
            MmdModel mmdModel1 = sqlContext1.createModelMetaData(sqlConn1,
                    schemaObject.name1);

            copyRow_L3(sqlConn1, sqlConn2, mmdModel1, processCondition, errorWriter);

            // テーブル単位でコミット
            if (processCondition.commitMode == XdtsConstants.CommitMode.TABLE) {
                // In TABLE mode, a failure in a later table leaves earlier tables already
                // committed.
                sqlConn2.commit();
            }
        }
    }

    public void copyRow_L3(SqlConnection sqlConn1, SqlConnection sqlConn2, MmdModel mmdModel1,
            XdtsProcessCondition processCondition, Writer errorWriter) throws Exception {
        String msg;

        // 複写先DBの事前作成処理
        SqlContext sqlContext1 = sqlConn1.getSqlContext();
        // createTablePre may also strip columns from mmdModel1, so the select built in copyRow_L4
        // reads only the columns kept for the destination.
        MmdModel mmdModel2 = createTablePre(sqlContext1, mmdModel1, sqlConn2
                .getSqlContext(), sqlConn2, processCondition);

        // カラム数0はスキップ
        if (mmdModel2.getFieldCount() <= 0) {
            // A destination model with no columns left skips the table with a warning. This
            // happens, for example, when no source column matches the existing destination table.
            msg = XdtsWords.getInstance().Not_copied_because_the_number_of_columns_is_zero + " ["
                    + mmdModel1.tableName + "]";
            getLogger().warning(msg);
            return;
        }

        // The returned flag decides the next step: false means the table is created here from
        // mmdModel2.
        boolean existTable = XdtsServerUtil.getInstance().dropTable(sqlConn2, mmdModel2.tableName,
                processCondition.recreateTable, processCondition.truncateTable,
                processCondition.deleteRecord);

        if (!existTable) {
            // テーブル作成
            createTable(processCondition, mmdModel2, sqlConn2, errorWriter);

            // テーブル作成後に再読み込み
            getLogger().info("モデルメタデータをJDBC情報から再構築");
            // The model is reloaded from JDBC so the insert step uses the types and column order
            // the destination actually created.
            mmdModel2 = sqlConn2.getSqlContext().createModelMetaData(sqlConn2, mmdModel2.tableName);
        }

        // データ挿入
        copyRow_L4(sqlConn1, mmdModel1, sqlConn2, mmdModel2, processCondition.copyRowUnit,
                processCondition.ignoreException, errorWriter);

        // インデックス作成
        if (processCondition.recreateTable) {
            // Only processCondition.recreateTable triggers index creation; a table created above
            // merely because it was missing gets no indexes.
            createIndex(sqlConn2, mmdModel2, processCondition, errorWriter);
        }
    }

    /**
     * Returns the total of the row counts reported by the copy task across all batches.
     */
    public long copyRow_L4(SqlConnection sqlConn1, MmdModel mmdModel1, SqlConnection sqlConn2,
            MmdModel mmdModel2, long rowCountUnit, boolean ignoreException, Writer errorWriter)
            throws Exception {

        SqlContext sqlContext1 = sqlConn1.getSqlContext();

        // ソースSQL
        SqlSelectQuery selectQuery = XdtsSqlConditionUtil.createSelectQuery(sqlContext1, mmdModel1);
        MmdIndex primaryIndex = mmdModel1.getPrimaryIndex();

        // 件数取得
        long rowCount = sqlContext1.getRowCount(sqlConn1, mmdModel2.tableName);
        getLogger().info("rowCount=" + rowCount);

        long roopCnt = 1;

        // Batching needs a primary key: rows are ordered by its columns so each offset window is
        // stable. Without a key, or with a unit of 0 or less, roopCnt stays 1 and one unlimited
        // query reads the whole table.
        if (primaryIndex != null) {
            // ソートキー
            List<String> orderByList = XdtsSqlConditionUtil.createOrderByList(primaryIndex);
            selectQuery.getOrderByList().addAll(orderByList);

            //  ループ回数の算出(割り算の余りが出る場合、＋１回)
            if (rowCountUnit > 0) {
                // Ceiling division: 2500 rows with a unit of 1000 gives 2, plus 1 for the
                // remaining 500, so 3 batches. An empty table gives 0 batches, and no query runs
                // at all.
                roopCnt = (rowCount / rowCountUnit);

                if ((rowCount % rowCountUnit) > 0) {
                    roopCnt++;
                }
            }
        }

        long updateCountSum = 0;

        for (int i = 0; i < roopCnt; i++) {
            // Limit and offset are set only when there is more than one batch, so a single batch
            // runs unlimited. With a unit of 1000, batch 0 starts at offset 1, batch 1 at 1001 and
            // batch 2 at 2001.
            if ((primaryIndex != null) && (roopCnt > 1)) {
                selectQuery.rowLimit = rowCountUnit;
                selectQuery.rowOffset = (i * rowCountUnit) + 1;
            }

            // 複写元の検索クエリ生成
            String query = sqlContext1.buildSelectQuery(selectQuery);
            getLogger().info("selectQuery=" + query);

            // 複写データ取得＆複写実行
            try (SqlStatement stmt = sqlConn1.createStatement()) {
                SqlResultSet rs = stmt.executeQuery(query);

                long updateCount = copyRow_L5(rs, sqlConn2, mmdModel2, ignoreException,
                        errorWriter);

                updateCountSum += updateCount;

                getLogger().info("updateCount=" + updateCount + " updateCountSum=" + updateCountSum);
            } catch (Exception ex) {
                throw ex;
            }
        }

        return updateCountSum;
    }

    /**
     * Runs the result-set copy task synchronously on this thread, writing into the table described
     * by mmdModel2, and returns the update count that task recorded.
     */
    public long copyRow_L5(SqlResultSet rs,
            SqlConnection sqlConn2, MmdModel mmdModel2, boolean ignoreException, Writer errorWriter)
            throws Exception {

        XsysResultSetCopyTask resultSetCopyTask = new XsysResultSetCopyTask();
        resultSetCopyTask.setLogger(getLogger());
        resultSetCopyTask.setResultSet(rs);
        resultSetCopyTask.setCondition(sqlConn2, mmdModel2, ignoreException, errorWriter);

        // タスク処理を実行
        resultSetCopyTask.taskProcess();

        // 処理行数
        return resultSetCopyTask.updateCount;
    }

    /**
     * Returns the destination model and may also remove columns from mmdModel1, so that both
     * models end up describing the same columns for the copy.
     */
    public MmdModel createTablePre(SqlContext sqlContext1, MmdModel mmdModel1,
            SqlContext sqlContext2, SqlConnection sqlConn2, XdtsProcessCondition processCondition)
            throws Exception {

        MmdModel mmdModel2 = null;
        boolean recreateTable = false;

        // With recreateTable set, the existing destination table is not inspected; the clone
        // branch below builds the definition.
        if (processCondition.recreateTable == true) {
            // テーブル再作成指定が有効な場合、参照元のテーブル定義を元に複写先のテーブル定義を作成する
            recreateTable = processCondition.recreateTable;

        } else {
            //　テーブル存在チェック
            if (sqlContext2.existTable(sqlConn2, mmdModel1.tableName) == true) {
                // 複写先DBの定義取得
                getLogger().info(
                        "複写先の既存テーブル定義を取得 tableName=" + mmdModel1.tableName);

                mmdModel2 = sqlContext2.createModelMetaData(sqlConn2, mmdModel1.tableName);
                getLogger().debug(MmdUtil.createInfo(mmdModel2));

                // Source columns with no destination match go to list 1, and matched destination
                // names go to list 2, all in lower case. For example, source (id, name, note)
                // against destination (id, name, extra) puts note in list 1 and id, name in list
                // 2; extra is then removed through list 3.
                List<String> removeFieldNameList1 = new ArrayList<>();
                List<String> removeFieldNameList2 = new ArrayList<>();

                // フィールド比較（mmdModel2にあるフィールドのみが複写対象となる）
                for (int i = 0; i < mmdModel1.getFieldCount(); i++) {
                    MmdField mmdField = mmdModel1.getField(i);

                    String columnName2 = BcStringUtil.toLowerCase(mmdField.columnName);

                    // 複写先DBの予約語の場合、リネーム後の列名で照合する
                    if (sqlContext2.isReservedWord(mmdField.columnName)) {
                        // A source column that is a reserved word at the destination is looked up
                        // under the name XdtsUtil.renameReservedName gives it.
                        columnName2 = BcStringUtil.toLowerCase(XdtsUtil
                                .renameReservedName(mmdField.columnName));
                    }

                    // 複写先のフィールドを検索
                    MmdField mmdField2 = mmdModel2.getFieldByColumnName(columnName2);

                    if (mmdField2 == null) {
                        removeFieldNameList1.add(BcStringUtil.toLowerCase(mmdField.columnName));

                    } else {
                        removeFieldNameList2.add(columnName2);
                    }
                }

                // 複写先に存在しないカラムを複写元から除去
                XdtsUtil.removeField(mmdModel1, removeFieldNameList1, true, getLogger());

                List<String> removeFieldNameList3 = new ArrayList<>();
                for (int i = 0; i < mmdModel2.getFieldCount(); i++) {
                    MmdField mmdField = mmdModel2.getField(i);
                    // The comparison is in lower case because list 2 holds lower-case names.
                    if (!removeFieldNameList2.contains(mmdField.columnName.toLowerCase())) {
                        removeFieldNameList3.add(mmdField.columnName.toLowerCase());
                    }
                }

                // 複写元に対応しないカラムを複写先から除去
                XdtsUtil.removeField(mmdModel2, removeFieldNameList3, true, getLogger());

                // フィールド番号振り直し
                XdtsUtil.renumbeField(mmdModel2, removeFieldNameList2);

            } else {
                // A missing destination table is handled like a recreate request, so its
                // definition is cloned from the source.
                recreateTable = true;
            }
        }

        if (recreateTable == true) {
            // 複写元テーブルを元に複写先テーブルの定義を作成
            getLogger().info("複写元テーブルを元に複写先テーブルの定義を作成。");

            // モデル複製
            mmdModel2 = BcCloneUtil.createClone(mmdModel1);

            //  定義クエリ作成条件
            List<String> removeFieldNameList = XdtsUtil.createRemoveFieldNameList(sqlContext2,
                    mmdModel2, processCondition.definitionCondition);

            //  除去カラムリストより除去指定されたカラムを除去する
            XdtsUtil.removeField(mmdModel1, removeFieldNameList, true, getLogger());
            // Columns excluded by definitionCondition are removed from both models, so the select
            // and the created table keep the same columns.
            XdtsUtil.removeField(mmdModel2, removeFieldNameList, true, getLogger());
        }

        // The check is on the source product: copying from MySQL marks every TIME, TIMESTAMP and
        // DATE column of the destination model nullable, with a warning per changed column.
        if (sqlContext1.getDatabaseProduct() == SqlConstants.DatabaseProduct.MySQL) {
            for (int i = 0; i < mmdModel2.getFieldCount(); i++) {
                MmdField mmdField = mmdModel2.getField(i);

                switch (mmdField.sqlTypeId) {
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                case java.sql.Types.DATE:
                    // MySQLからの複写の場合、日付型はNULL許可とする。
                    if (mmdField.nullable != BcConstants.Existence.TRUE.value) {
                        mmdField.nullable = BcConstants.Existence.TRUE.value;
                        getLogger().warning(
                                String.format(
                                        "MySQLからの複写の場合、日付型はNULL許可とします。（列名=%S）",
                                        mmdField.tableColumnName));
                    }
                    break;
                }
            }
        }

        return mmdModel2;
    }

    /**
     * Builds the CREATE TABLE statement in the destination dialect from mmdModel and
     * definitionCondition. Any failure here propagates, unlike in index creation.
     */
    public void createTable(XdtsProcessCondition processCondition, MmdModel mmdModel,
            SqlConnection sqlConn2, Writer errorWriter) throws Exception {

        SqlContext sqlContext2 = sqlConn2.getSqlContext();

        getLogger().info(String.format("Creating table... '%s'", mmdModel.tableName));

        String query = sqlContext2.createCreateTableQuery(mmdModel, false,
                processCondition.definitionCondition);
        getLogger().info("query=" + query);

        SqlUtil.executeUpdate(sqlConn2, query);
    }

    public void createIndex(SqlConnection sqlConn, MmdModel mmdModel,
            XdtsProcessCondition processCondition, Writer errorWriter) throws Exception {

        getLogger().info(String.format("Creating index... '%s'", mmdModel.tableName));

        SqlContext sqlContext = sqlConn.getSqlContext();

        try {
            sqlContext.createIndex(sqlConn, mmdModel, getLogger());

        } catch (Exception ex) {
            // Index errors are written to the error file as a full stack trace; they stop the copy
            // only when ignoreException is false.
            String stackTrace = BcLogUtil.getStackTrace(ex);
            errorWriter.append(stackTrace);

            if (!processCondition.ignoreException) {
                throw ex;
            }
        }
    }

}
