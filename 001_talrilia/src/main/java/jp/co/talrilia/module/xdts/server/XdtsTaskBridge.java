/*
 * Runs a background task that, for the report task type, connects to one data source and writes
 * two CSV files into the export directory. taskProcess parses the data source id and calls report,
 * which opens a session and passes its connection to report_L2. That method records each table's
 * row count, collects each table's metadata including indexes, writes the row-count CSV and then
 * hands the metadata to report_index. For each integer column that belongs to an index, procKey_L2
 * reads the largest stored value and compares it with the type's maximum to get a usage percentage
 * for the second CSV.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BsNotSupportedException;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.server.XsysAbstractTaskBridge;
import jp.co.talrilia.poi.PoiCsvWriter4Table;
import jp.co.talrilia.poi.PoiUtil;
import jp.co.talrilia.poi.excel.PiexExportCondition;
import jp.co.talrilia.scf.common.ScfConstants;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlType;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;

public class XdtsTaskBridge extends XsysAbstractTaskBridge{

	@Override
	protected Object taskProcess() throws Exception {
		
		//----------------------------------------------------------------------
		// DBテーブルレポート
		//----------------------------------------------------------------------
		XsysConstants.TaskType taskType = XsysConstants.TaskType.getById(getTask().taskTypeId);
		// Only the report task type is handled; any other type id is rejected with
		// BsNotSupportedException.
		if(taskType == XsysConstants.TaskType.report){
			// value1 carries the data source id; -1 is passed as the value to use when it cannot
			// be parsed.
			long dataSourceId = BcNumberUtil.parseLong(getTask().value1, -1);
			getLogger().debug("dataSourceId=" + dataSourceId);
			report(dataSourceId);
		}else{
			throw new BsNotSupportedException("taskType=" + getTask().taskTypeId);
		}
		
		// The output is the two CSV files, so the task result is null.
		return null;
	}
	
	/**
	 * 
	 * @param dataSourceId
	 * @return
	 * @throws Exception
	 */
	protected Object report(long dataSourceId) throws Exception{
		
		//----------------------------------------------------------------------
		// データソースの取得
		//----------------------------------------------------------------------
		XdtsSessionFactoryManager managerWk = XdtsSessionFactoryManager.getInstance();
		DtsSessionFactory dtsSessionFactoryWk = managerWk.getSessionFactory(dataSourceId, true);
		
		// try-with-resources closes the session once report_L2 has written both files.
		try(DtsSession dtsSessionWk = dtsSessionFactoryWk.createSession(this)){
			
			// レポート実行時にはReadOnly(DBダウン)の状態も許容するためConnectionを直接取得する。
			// Connectionを取得時にDBダウンチェック等が実行されないように、LendingTimeoutを-1とすることで
			// ステータスチェックを無効にする
			dtsSessionWk.getConnection().setLendingTimeout(-1);
			
			return report_L2(dtsSessionWk.getConnection());
			
		}catch(Exception ex){
			throw ex;
		}
	}
	
	/**
	 * 
	 * @param sqlConn
	 * @return
	 * @throws Exception
	 */
	protected Object report_L2(SqlConnection sqlConn) throws Exception{
		
		SqlContext sqlContext = sqlConn.getSqlContext();
		
		List<String> tableNameList = sqlContext.getTableNameList(sqlConn);
		
		BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues("Table Name", "Row Count");
		
		List<MmdModel> mmdModelList = new ArrayList<>();
		
		// Metadata is fetched once per table and kept in mmdModelList, so report_index can reuse
		// it without querying the catalogue again.
		for(int i=0; i < tableNameList.size(); i++){
			String tableName = tableNameList.get(i);
			long cnt = sqlContext.getRowCount(sqlConn, tableName);
			getLogger().debug("tableName=" + tableName + " cnt=" + cnt);
			
			// Values are added in header order: table name, then count.
			List row = new ArrayList();
			row.add(tableName);
			row.add(cnt);
			tableModel.addRow(row);
			
			// DBテーブル情報を取得
			boolean includeIndex = true;
			// Indexes must be included because report_index reads only each model's indexMap.
			MmdModel mmdModel = sqlContext.createModelMetaData(sqlConn, tableName, includeIndex);
			mmdModelList.add(mmdModel);
		}
		
		File exportDir = new File(AfbApplication.getInstance().toReal(ScfConstants.DIR_export));
		File destFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS("table_row_count." + BcCsvUtil.FileExtention.csv, exportDir);
		
		PiexExportCondition exportCondition = PoiUtil.createExportCondition();
		PoiCsvWriter4Table csvWriter4Table = new PoiCsvWriter4Table();
		csvWriter4Table.writeTable(
			exportCondition
			, tableModel.getTableColumnModel()
			, tableModel
			, destFile
			);
		
		// This runs after the row-count CSV is written, so that file stays in place even if the
		// index report throws.
		report_index(sqlConn, mmdModelList);
		
		return null;
	}
	
	/**
	 * 
	 * @param sqlConn
	 * @return
	 * @throws Exception
	 */
	protected Object report_index(SqlConnection sqlConn, List<MmdModel> mmdModelList) throws Exception{
		
		SqlContext sqlContext = sqlConn.getSqlContext();
		
		// Each row built in procKey_L2 must supply exactly these seven values, in this order.
		BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues(
			"Table Name", "Column Name", "SQL Type", "Max Value", "Value", "Usage Rate(%)", "Index Name");
		
		for(int i=0; i < mmdModelList.size(); i++){
			MmdModel mmdModel = mmdModelList.get(i);
			// All tables append to this one tableModel, so the index report is a single CSV.
			procKey(sqlConn, mmdModel, tableModel);
		}
		
		// CSVファイルに出力
		File exportDir = new File(AfbApplication.getInstance().toReal(ScfConstants.DIR_export));
		File destFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS("index_usage." + BcCsvUtil.FileExtention.csv, exportDir);
		
		PiexExportCondition exportCondition = PoiUtil.createExportCondition();
		
		PoiCsvWriter4Table csvWriter4Table = new PoiCsvWriter4Table();
		csvWriter4Table.writeTable(
			exportCondition
			, tableModel.getTableColumnModel()
			, tableModel
			, destFile
			);
		return null;
	}
	
	/**
	 * 
	 * MmdModelのKeyを元にreportを行う
	 * 
	 * @param sqlConn
	 * @param mmdModel
	 * @param tableModel
	 * @throws Exception
	 */
	protected void procKey(SqlConnection sqlConn, MmdModel mmdModel, BcTableModel tableModel) throws Exception{
		
		// ColumnNameをキーにMmdFieldを保持
		Map<String, MmdField> fieldMap = new TreeMap<>();
		// fieldMap is new for each table and shared by all of its indexes. A column used by
		// several indexes therefore appears once, under the first index that reaches it in
		// indexMap iteration order.
		for(Map.Entry<String, MmdIndex> mapEntry : mmdModel.indexMap.entrySet()){
			MmdIndex mmdIndex = mapEntry.getValue();
			procKey_L2(sqlConn, mmdModel, mmdIndex, tableModel, fieldMap);
		}
	}
	
	/**
	 * 
	 * @throws Exception 
	 */
	protected void procKey_L2(SqlConnection sqlConn, MmdModel mmdModel, MmdIndex mmdIndex, BcTableModel tableModel, Map<String, MmdField> fieldMap) throws Exception{
		
		SqlContext sqlContext = sqlConn.getSqlContext();
		
		getLogger().debug("mmdIndex.name=" + mmdIndex.name);
		
		for(int i=0; i < mmdIndex.indexElementList.size(); i++){
			MmdIndexElement indexElement = mmdIndex.indexElementList.get(i);
			MmdField mmdField = mmdModel.getFieldByColumnName(indexElement.columnName);
			
			// A column already handled for this table under an earlier index is skipped.
			if(fieldMap.containsKey(mmdField.columnName)){
				continue;
			}
			
			// The column is marked as seen before the type check, so non-integer columns are also
			// recorded.
			fieldMap.put(mmdField.columnName, mmdField);
			
			// 整数型のカラムのみ対象とする
			long maxValue=0;
			// Only TINYINT, SMALLINT, INTEGER and BIGINT columns get past this point; any other
			// type moves on to the next index element without adding a row.
			switch(mmdField.sqlTypeId){
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.BIGINT:
				break;
			default:
				// サポート外のカラムはスキップ
				continue;
			}
			
			SqlType sqlType = SqlType.getById(mmdField.sqlTypeId);
			
			// カラムの最大値を取得する
			SqlSelectQuery selectQuery = createSelectQuery(mmdModel.tableName, mmdField.columnName);
			String querye = sqlContext.buildSelectQuery(selectQuery);
			getLogger().debug("querye=" + querye);
			
			Number number = (Number)SqlUtil.getValue(sqlConn, querye);
			getLogger().debug("number=" + number);
			
			maxValue = getMaxValue(mmdField.sqlTypeId);
			
			List row = new ArrayList();
			row.add(mmdModel.tableName);
			row.add(mmdField.columnName);
			row.add(sqlType.getName());
			row.add(maxValue);
			// A null result is written as the text NULL with N/A usage, so the row still has seven
			// values.
			if(number != null){
				// Stored value divided by the type maximum, as a percentage with two decimals: a
				// SMALLINT whose largest value is 16384 gives 16384 / 32767 * 100 = 50.0015,
				// written as "50.00".
				double usageRate = (double)number.longValue() / (double)maxValue * 100;
				String rate = String.format("%.2f", usageRate);
				getLogger().debug(MmdUtil.createTableColumnName(mmdModel.tableName, mmdField.columnName, true) + ":value=" + number + " usage=" + rate);
				// Value
				row.add(number.longValue());
				// Usage
				row.add(rate);
			}else{
				row.add("NULL");
				row.add("N/A");
			}
			// Index Name
			row.add(mmdIndex.name);
			
			tableModel.addRow(row);
		}
	}
	
	/**
	 * 
	 * @param sqlTypeId
	 * @return
	 * @throws Exception
	 */
	public static long getMaxValue(int sqlTypeId) throws Exception{
		
		// Each of the four integer types maps to the maximum of the matching Java primitive, and
		// any other type id returns 0. procKey_L2 calls this only after its own switch has
		// admitted those four types, so the 0 never reaches its division.
		long value = 0;
		
		switch(sqlTypeId){
		// サポート外のカラムは0を返す
		case java.sql.Types.TINYINT:
			value = Byte.MAX_VALUE;
			break;
		case java.sql.Types.SMALLINT:
			value = Short.MAX_VALUE;
			break;
		case java.sql.Types.INTEGER:
			value = Integer.MAX_VALUE;
			break;
		case java.sql.Types.BIGINT:
			value = Long.MAX_VALUE;
			break;
		}
		
		return value;
	}
	
	public SqlSelectQuery createSelectQuery(String fromClause, String columnName) throws Exception{
		
		SqlSelectQuery selectQuery = new SqlSelectQuery();
		selectQuery.getSelectColumnList().add(columnName);
		selectQuery.setFromClause(fromClause);
		// The first sort key puts rows whose column is null after the non-null ones, whatever null
		// ordering the database uses, and the second sorts the column descending. With rowLimit 1
		// only the top row is fetched, so for values 5, null and 9 the result is 9.
		selectQuery.getOrderByList().add("CASE WHEN " + columnName + " IS NULL THEN 1 ELSE 0 END");
		selectQuery.getOrderByList().add(columnName + " DESC");
		selectQuery.rowLimit = 1;
		
		return selectQuery;
	}

}
