/*
 * Server side of the schema calls. Each public method reads its arguments from the request in a
 * fixed order, opens a session from the session factory for the given profile ID, and adds its
 * results to the response. getSqlContext adds the SQL context and then the word manager,
 * getSchemaObjectList adds one sorted list, and compareSchemas adds one table model of
 * differences. The comparison matches table and column names by lower-case keys, with
 * compareTable, toTypeString and the map helpers doing the per-table work.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.SqlWords;

/**
 * 接続したデータソースのスキーマ: SQLコンテキストと論理名、テーブルとビューの一覧、2つのデータソースのスキーマ比較。
 */
public class XdtsSchemaRMO extends RmiAbstractRMO {
	/**
	 * Each constant's name equals the name of one public method below, and getMethodName returns
	 * that name.
	 */
	public static enum Method implements RmiRemoteMethod {
		/** SQLコンテキストと単語マネージャ */
		getSqlContext,
		/** テーブルまたはビューの一覧 */
		getSchemaObjectList,
		/** スキーマ比較 */
		compareSchemas,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * 接続したデータソースのSQLコンテキストと単語マネージャ (論理名) を応答に積む (接続設定が無ければ作る)。
	 * @param rmoArg プロファイルID
	 */
	public void getSqlContext(RmiRmoArgument rmoArg) throws Exception {
		int profileId = rmoArg.getRequest().getDataAsInteger();
		DtsSessionFactory sessionFactory = getSessionFactory(rmoArg, profileId);
		// The session only supplies the SQL context and is closed by try-with-resources once both
		// values are added.
		try (DtsSession workSession = sessionFactory.createSession(this)) {
			// Order matters: the client reads the SQL context first and the word manager second.
			rmoArg.getRespons().addData(workSession.getSqlContext());
			rmoArg.getRespons().addData(sessionFactory.wordManager);
		}
	}

	/**
	 * テーブルまたはビューの一覧 (名前の順)。論理名があれば表示名を "物理名 論理名" にする。
	 * @param rmoArg プロファイルID、種別 (XdtsConstants.SchemaObjectType.table または view)
	 */
	public void getSchemaObjectList(RmiRmoArgument rmoArg) throws Exception {
		int profileId = rmoArg.getRequest().getDataAsInteger();
		// Second request value; any type other than view yields the table list.
		XdtsConstants.SchemaObjectType schemaObjectType = (XdtsConstants.SchemaObjectType) rmoArg.getRequest().getData();
		DtsSessionFactory sessionFactory = getSessionFactory(rmoArg, profileId);
		List<XdtsSchemaObject> list = new ArrayList<XdtsSchemaObject>();
		try (DtsSession workSession = sessionFactory.createSession(this)) {
			List<String> nameList = schemaObjectType == XdtsConstants.SchemaObjectType.view
					? workSession.getSqlContext().getViewNameList(workSession.getConnection())
					: workSession.getSqlContext().getTableNameList(workSession.getConnection());
			// Logical names are looked up in the server's default locale language.
			String lang = Locale.getDefault().getLanguage();
			for (String name : nameList) {
				XdtsSchemaObject schemaObject = new XdtsSchemaObject();
				schemaObject.schemaObjectType = schemaObjectType;
				schemaObject.name1 = name;
				schemaObject.enabled = true;
				// Looked up by the lower-cased physical name, so ORDERS is looked up as orders; an
				// empty result leaves displayName unset.
				String logicalName = sessionFactory.wordManager.getWord(name.toLowerCase(), lang);
				if (!BcStringUtil.isEmpty(logicalName)) {
					schemaObject.displayName = name + " " + logicalName;
				}
				list.add(schemaObject);
			}
		}
		// Sorted without regard to case after the session is closed: ORDERS, items and Users come
		// out as items, ORDERS, Users.
		list.sort((o1, o2) -> o1.name1.compareToIgnoreCase(o2.name1));
		rmoArg.getRespons().addData(list);
	}

	/**
	 * 2つのデータソースのテーブルを比べ、違いを1行ずつ返す: 片方にしか無いテーブル、片方にしか無いカラム、
	 * JDBC型 (サイズ、小数桁を含む) と NULL 可否の違うカラム。テーブル名とカラム名は大文字小文字を区別しない。
	 * @param rmoArg プロファイルID 1、プロファイルID 2
	 */
	public void compareSchemas(RmiRmoArgument rmoArg) throws Exception {
		// Both IDs are read from the request in order: first the base data source, then the one to
		// compare with.
		int profileId1 = rmoArg.getRequest().getDataAsInteger();
		int profileId2 = rmoArg.getRequest().getDataAsInteger();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		// The profiles are loaded here for their names, which become the two value column headers.
		XdtsProfile profile1 = XdtsProfileDAO.getInstance().getById(dtsSession, profileId1, true);
		XdtsProfile profile2 = XdtsProfileDAO.getInstance().getById(dtsSession, profileId2, true);

		BcTableModel tableModel = new BcTableModel(createTableColumnModel(profile1.name, profile2.name));
		// Both sessions are opened together and closed together by try-with-resources, even if a
		// comparison throws.
		try (DtsSession session1 = getSessionFactory(rmoArg, profileId1).createSession(this);
				DtsSession session2 = getSessionFactory(rmoArg, profileId2).createSession(this)) {
			Map<String, String> tableMap1 = toNameMap(session1.getSqlContext().getTableNameList(session1.getConnection()));
			Map<String, String> tableMap2 = toNameMap(session2.getSqlContext().getTableNameList(session2.getConnection()));
			// Union of both key sets, walked in lower-case alphabetical order; its values are read
			// only for tables missing on one side.
			TreeMap<String, String> allTableMap = new TreeMap<String, String>(tableMap1);
			allTableMap.putAll(tableMap2);
			for (String key : allTableMap.keySet()) {
				String tableName1 = tableMap1.get(key);
				String tableName2 = tableMap2.get(key);
				// For example, Users in the first database and USERS plus logs in the second give
				// keys logs and users; logs becomes the row (logs, null, table, null, logs), and
				// users goes on to the column comparison.
				if (tableName1 == null || tableName2 == null) {
					tableModel.addRow(Arrays.asList(allTableMap.get(key), null, BcWords.getInstance().table, tableName1, tableName2));
					continue;
				}
				MmdModel mmdModel1 = session1.getSqlContext().createModelMetaData(session1.getConnection(), tableName1);
				MmdModel mmdModel2 = session2.getSqlContext().createModelMetaData(session2.getConnection(), tableName2);
				// Rows name the table as the first database spells it.
				compareTable(tableModel, tableName1, mmdModel1, mmdModel2);
			}
		}
		rmoArg.getRespons().addData(tableModel);
	}

	/** 同じ名前のテーブルのカラムを比べて違いを行にする (カラムは1つ目のデータソースの順、次に2つ目にだけ有るもの) */
	protected void compareTable(BcTableModel tableModel, String tableName, MmdModel mmdModel1, MmdModel mmdModel2) throws Exception {
		Map<String, MmdField> fieldMap1 = toFieldMap(mmdModel1);
		Map<String, MmdField> fieldMap2 = toFieldMap(mmdModel2);
		// LinkedHashMap keeps the first table's column order, and putIfAbsent appends columns
		// found only in the second after all of them.
		Map<String, MmdField> allFieldMap = new java.util.LinkedHashMap<String, MmdField>(fieldMap1);
		for (Map.Entry<String, MmdField> entry : fieldMap2.entrySet()) {
			allFieldMap.putIfAbsent(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, MmdField> entry : allFieldMap.entrySet()) {
			MmdField field1 = fieldMap1.get(entry.getKey());
			MmdField field2 = fieldMap2.get(entry.getKey());
			// For a column in both tables this is the first table's spelling.
			String columnName = entry.getValue().columnName;
			if (field1 == null || field2 == null) {
				tableModel.addRow(Arrays.asList(tableName, columnName, BcWords.getInstance().columnName,
						field1 == null ? null : field1.columnName, field2 == null ? null : field2.columnName));
				continue;
			}
			String type1 = toTypeString(field1);
			String type2 = toTypeString(field2);
			// One column can add two rows, one for the type and one for nullability.
			if (!type1.equals(type2)) {
				tableModel.addRow(Arrays.asList(tableName, columnName, SqlWords.getInstance().jdbcType, type1, type2));
			}
			if (field1.nullable != field2.nullable) {
				tableModel.addRow(Arrays.asList(tableName, columnName, BcWords.getInstance().nullable,
						String.valueOf(field1.nullable), String.valueOf(field2.nullable)));
			}
		}
	}

	/** JDBC型の名前とサイズ、小数桁。例: "VARCHAR(20)"、"DECIMAL(10,2)" */
	protected static String toTypeString(MmdField mmdField) {
		StringBuilder sb = new StringBuilder(SqlUtil.toJdbcType(mmdField.sqlTypeId));
		// Size and scale appear only when positive, and scale only together with a size: size 10
		// and scale 2 give DECIMAL(10,2), while size 0 gives just the type name.
		if (mmdField.dataSize > 0) {
			sb.append("(").append(mmdField.dataSize);
			if (mmdField.decimalDigit > 0) {
				sb.append(",").append(mmdField.decimalDigit);
			}
			sb.append(")");
		}
		return sb.toString();
	}

	private DtsSessionFactory getSessionFactory(RmiRmoArgument rmoArg, int profileId) throws Exception {
		return XdtsSessionFactoryManager.getInstance().getSessionFactory(rmoArg.getDtsSession(this), profileId, true);
	}

	/** 小文字の名前から名前 */
	private static Map<String, String> toNameMap(List<String> nameList) {
		Map<String, String> map = new TreeMap<String, String>();
		for (String name : nameList) {
			// Names that differ only in case collapse to one key, and the later one wins.
			map.put(name.toLowerCase(), name);
		}
		return map;
	}

	/** 小文字のカラム名から項目 (カラムの順) */
	private static Map<String, MmdField> toFieldMap(MmdModel mmdModel) {
		Map<String, MmdField> map = new java.util.LinkedHashMap<String, MmdField>();
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField mmdField = mmdModel.getField(i);
			// Column names that differ only in case collapse to one key, and the later field wins.
			map.put(mmdField.columnName.toLowerCase(), mmdField);
		}
		return map;
	}

	/** 比較結果の列: テーブル名、カラム名、項目、データソース1の値、データソース2の値 */
	protected static BcTableColumnModel createTableColumnModel(String dataSourceName1, String dataSourceName2) {
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		String[] headers = { BcWords.getInstance().tableName, BcWords.getInstance().columnName, XdtsWords.getInstance().item,
				dataSourceName1, dataSourceName2 };
		// Widths for the five headers above; the loop runs over headers, so both arrays must keep
		// the same length.
		int[] columnCounts = { 24, 24, 12, 24, 24 };
		for (int i = 0; i < headers.length; i++) {
			BcTableColumn tableColumn = new BcTableColumn();
			MmdField mmdField = new MmdField();
			mmdField.fieldDisplay.displayName = headers[i];
			// Every result column holds String values and is not editable.
			mmdField.dataClass = String.class;
			mmdField.columnCount = columnCounts[i];
			tableColumn.setMmdField(mmdField);
			tableColumn.isEditable = false;
			tableColumnModel.addColumn(tableColumn);
		}
		return tableColumnModel;
	}
}
