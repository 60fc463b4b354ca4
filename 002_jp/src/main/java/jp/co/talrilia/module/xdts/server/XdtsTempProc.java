/*
 * Moves word entries and field metadata between a JSON file, the session factory's in-memory maps
 * and a CSV file, all inside one fixed directory. It also builds a map from view columns to table
 * columns by parsing PostgreSQL view definitions. test1 reads JSON, registers words and fields,
 * and writes nls_words.csv through createTable. loadWordCsv reads that CSV back and rebuilds both
 * maps. Both paths run each field through setupMmdField, which resolves class names. getViewInfo
 * fetches each view's definition with getViewDefinition and adds the results to viewColumnMap,
 * which keeps its entries across calls.
 */
package jp.co.talrilia.module.xdts.server;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcLangUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdRenderingConverter;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.util.DtsWordManagerImpl;
import jp.co.talrilia.etc.model.EtcWord;
import jp.co.talrilia.etc.util.EtcWordUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xdts.common.XdtsSqlParser;
import jp.co.talrilia.module.xdts.model.XysWordContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectColumn;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.poi.PoiCsvWriter4Table;
import jp.co.talrilia.poi.excel.PiexExportCondition;
import jp.co.talrilia.poi.PoiUtil;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.context.SqlContext;

public class XdtsTempProc extends BcLoggableObject {

	/**
	 * Every file name used below is resolved against this directory, so the input JSON and the CSV
	 * written and read by these methods all live here.
	 */
	File dir = new File("X:/ext_develop/ews_ext_g40/63_91_11_test");

	public void test1(DtsSessionFactory dtsSessionFactory) throws Exception {
		File inputFile = new File(dir, "nls_words_new.json");
		String jsonStr = BcFileUtil.readAsString(inputFile, BcConstants.charset);

		// The anonymous TypeReference subclass keeps the generic type List<XysWordContext> at
		// runtime, so Jackson builds XysWordContext elements instead of plain maps.
		List<XysWordContext> wordContextList = JacksonUtil.getObjectMapper().readValue(jsonStr, new TypeReference<List<XysWordContext>>() {
			// intentionally blank
		});
		List<EtcWord> etcWordList = new ArrayList<EtcWord>();
		List<MmdField> mmdFieldList = new ArrayList<MmdField>();
		BcLogUtil.debug("wordContextList.size()=" + wordContextList.size());
		// Each context adds one field and one EtcWord per language entry. For example, a context
		// whose map holds two languages yields two EtcWords with the same code and one MmdField.
		for (int i = 0; i < wordContextList.size(); i++) {
			XysWordContext wordContext = wordContextList.get(i);
			mmdFieldList.add(wordContext.field);
			for (Map.Entry<String, String> mapEntry : wordContext.map.entrySet()) {
				EtcWord etcWord = new EtcWord();
				etcWord.code = wordContext.wordCode;
				etcWord.lang = mapEntry.getKey();
				etcWord.value = mapEntry.getValue();
				etcWordList.add(etcWord);
			}
		}
		DtsWordManagerImpl wordManager = (DtsWordManagerImpl) dtsSessionFactory.wordManager;
		EtcWordUtil.setWordCollection(wordManager, etcWordList);

		Map<String, MmdField> mmdFieldMap = dtsSessionFactory.mmdFieldMap;
		for (MmdField mmdField : mmdFieldList) {
			// The lowercased name is also the key in the shared field map. A later field with the
			// same name replaces an earlier one.
			mmdField.tableColumnName = mmdField.tableColumnName.toLowerCase();
			BcLogUtil.debug("tableColumnName=" + mmdField.tableColumnName);

			setupMmdField(mmdField);

			String tableColumnName = mmdField.tableColumnName;
			mmdFieldMap.put(tableColumnName, mmdField);
		}

		// Rows come from the word manager's map and the shared field map, not from the local lists
		// built above.
		BcTableModel tableModel = createTable(wordManager.wordMap, mmdFieldMap);
		PiexExportCondition exportCondition = PoiUtil.createExportCondition();
		PoiCsvWriter4Table csvWriter4Table = new PoiCsvWriter4Table();
		File destFile = new File(dir, "nls_words.csv");
		// Any CSV left from an earlier run is removed before the new table is written.
		BcFileUtil.deleteIfExists(destFile);
		csvWriter4Table.writeTable(exportCondition, tableModel.getTableColumnModel(), tableModel, destFile);
	}

	/**
	 * Builds one row per code and language pair, with eleven columns in header order. Metadata is
	 * looked up in mmdFieldMap by the word code. loadWordCsv reads the columns back by the same
	 * positions, so the two methods must keep this order.
	 */
	public BcTableModel createTable(Map<String, Map<String, String>> wordMap, Map<String, MmdField> mmdFieldMap) throws Exception {
		BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues("code", "lang", "word", "decimalDigits", "columnCount", "valueConverterClass", "formatPattern", "displayClassName", "horizonalAlignment", "renderingConverterClass", "decimalPointShift");
		Set<Map.Entry<String, Map<String, String>>> wordEntries = wordMap.entrySet();
		for (Map.Entry<String, Map<String, String>> wordEntry : wordEntries) {
			Map<String, String> langMap = wordEntry.getValue();
			MmdField mmdField = mmdFieldMap.get(wordEntry.getKey());
			Set<Map.Entry<String, String>> langEntries = langMap.entrySet();
			int cnt = 0;
			for (Map.Entry<String, String> langEntry : langEntries) {
				cnt++;
				List<Object> row = new ArrayList<Object>();
				row.add(wordEntry.getKey());
				row.add(langEntry.getKey());
				String word = langEntry.getValue();
				// Line breaks are stripped so each word stays on one CSV line. Null or empty words
				// pass through unchanged.
				if (!BcStringUtil.isEmpty(word)) {
					word = langEntry.getValue().replace("\n", "").replace("\r", "");
				}
				row.add(word);
				// All fields defined (null is acceptable).
				if (mmdField != null) {
					// A value of -1 means unset and is written as an empty cell. loadWordCsv
					// parses an empty cell back to -1, so decimalDigit 2 round-trips as 2, and -1
					// round-trips as -1.
					if (mmdField.decimalDigit > -1) {
						row.add(mmdField.decimalDigit);
					} else {
						row.add(null);
					}
					if (mmdField.columnCount > -1) {
						row.add(mmdField.columnCount);
					} else {
						row.add(null);
					}
					row.add(mmdField.valueConverterClassName);
					row.add(mmdField.fieldDisplay.formatPattern);
					row.add(mmdField.fieldDisplay.displayClassName);

					// The numeric alignment id is written as the enum name. Unknown ids and the
					// NULL constant become empty cells, and loadWordCsv maps the name back to its
					// id.
					MmdUtil.Alignment alignment = MmdUtil.Alignment.getById(mmdField.fieldDisplay.horizonalAlignment);
					if (alignment != null && alignment != MmdUtil.Alignment.NULL) {
						row.add(alignment.name());
					} else {
						row.add(null);
					}

					row.add(mmdField.fieldDisplay.renderingConverterClassName);
					// A shift of 0 is written as empty and reloaded as 0 through the parse
					// default.
					if (mmdField.fieldDisplay.shift != 0) {
						row.add(mmdField.fieldDisplay.shift);
					} else {
						row.add(null);
					}
				} else {
					// These eight nulls fill columns 3 to 10, so rows for codes without a field
					// still match the eleven-column header.
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
				}
				tableModel.addRow(row);
			}
		}

		// Sorting on code, language and word makes the output order independent of the hash map's
		// iteration order.
		BcTableUtil.sort(tableModel, true, new int[] { 0, 1, 2 });
		getLogger().debug("#1:tableModel.getRowCount()=" + tableModel.getRowCount());
		return tableModel;
	}

	/**
	 * Reverses createTable by reading nls_words.csv by column position. Both the word map and the
	 * field map are cleared first, so afterwards they hold only what the CSV contains.
	 */
	public void loadWordCsv(DtsSessionFactory dtsSessionFactory) throws Exception {
		File file = new File(dir, "nls_words.csv");
		BcCsvToTable csvToTable = new BcCsvToTable();
		csvToTable.setLogger(getLogger());
		BcTableModel tableModel = csvToTable.csvToTable(file, 1);
		getLogger().debug("loadWordCsv:tableModel.getRowCount()=" + tableModel.getRowCount());
		DtsWordManagerImpl wordManager = (DtsWordManagerImpl) dtsSessionFactory.wordManager;
		Map<String, Map<String, String>> wordMap = wordManager.wordMap;
		wordMap.clear();
		String code;
		String lang;
		String word;
		String tmpStr;
		Map<String, MmdField> mmdFieldMap = dtsSessionFactory.mmdFieldMap;
		mmdFieldMap.clear();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			code = (String) tableModel.getValueAt(i, 0);
			lang = (String) tableModel.getValueAt(i, 1);
			word = (String) tableModel.getValueAt(i, 2);
			// Each row adds one word, but the field map is keyed by code, so the last language row
			// of a code decides its field. createTable writes the same metadata on every row of a
			// code.
			wordManager.putWord(code, lang, word);

			MmdField mmdField = new MmdField();
			tmpStr = (String) tableModel.getValueAt(i, 3);
			mmdField.decimalDigit = BcNumberUtil.parseInteger(tmpStr, -1);
			tmpStr = (String) tableModel.getValueAt(i, 4);
			mmdField.columnCount = BcNumberUtil.parseInteger(tmpStr, -1);
			mmdField.valueConverterClassName = (String) tableModel.getValueAt(i, 5);
			mmdField.fieldDisplay.formatPattern = (String) tableModel.getValueAt(i, 6);
			mmdField.fieldDisplay.displayClassName = (String) tableModel.getValueAt(i, 7);
			tmpStr = (String) tableModel.getValueAt(i, 8);
			// When no alignment matches, for example with an empty cell, horizonalAlignment keeps
			// the value a new MmdField starts with.
			MmdUtil.Alignment alignment = BcLangUtil.getEnumByName(MmdUtil.Alignment.class, tmpStr, true);
			if (alignment != null) {
				mmdField.fieldDisplay.horizonalAlignment = alignment.id;
			}
			mmdField.fieldDisplay.renderingConverterClassName = (String) tableModel.getValueAt(i, 9);
			tmpStr = (String) tableModel.getValueAt(i, 10);
			mmdField.fieldDisplay.shift = BcNumberUtil.parseInteger(tmpStr, 0);

			setupMmdField(mmdField);

			mmdFieldMap.put(code, mmdField);
		}
	}

	/**
	 * Turns class names into Class objects and creates the rendering converter by reflection. A
	 * bad dataClassName throws to the caller. A bad display or converter class is only logged and
	 * leaves that member unset.
	 */
	public void setupMmdField(MmdField mmdField) throws Exception {
		if (!BcStringUtil.isEmpty(mmdField.dataClassName)) {
			mmdField.dataClass = Class.forName(mmdField.dataClassName);
		} else {
			BcLogUtil.debug("  ??????? dataClassName=" + mmdField.dataClassName);
		}
		BcLogUtil.debug("  displayClassName=" + mmdField.fieldDisplay.displayClassName);
		if (!BcStringUtil.isEmpty(mmdField.fieldDisplay.displayClassName)) {
			try {
				mmdField.fieldDisplay.displayClass = Class.forName(mmdField.fieldDisplay.displayClassName);
			} catch (Exception ex) {
				BcLogUtil.error(ex);
			}
		}

		BcLogUtil.debug("  renderingConverterClassName=" + mmdField.fieldDisplay.renderingConverterClassName);
		if (!BcStringUtil.isEmpty(mmdField.fieldDisplay.renderingConverterClassName)) {
			try {
				Class<?> clazz = Class.forName(mmdField.fieldDisplay.renderingConverterClassName);
				mmdField.fieldDisplay.renderingConverter = (MmdRenderingConverter) BcReflectUtil.getInstance(clazz);
			} catch (Exception ex) {
				BcLogUtil.error(ex);
			}
		}
	}

	/**
	 * The key is the view-qualified column name and the value is the lowercased table column
	 * behind it. The map is never cleared, so repeated runs add to it and overwrite equal keys.
	 */
	public Map<String, String> viewColumnMap = new HashMap<String, String>();

	public void getViewInfo(SqlConnection sqlConn) throws Exception {
		SqlContext sqlContext = sqlConn.getSqlContext();
		List<String> viewNameList = sqlContext.getViewNameList(sqlConn);
		for (int i = 0; i < viewNameList.size(); i++) {
			String viewName = viewNameList.get(i);
			getLogger().debug("viewName=" + viewName);
			getViewInfo(sqlConn, viewName);
		}
		getLogger().debug("viewColumnMap.size()=" + viewColumnMap.size());
	}

	/**
	 * Parses one view definition and records every select column of every select context. The
	 * second part of the split name, joined with the view name, becomes the key, and the first
	 * part becomes the value.
	 */
	public void getViewInfo(SqlConnection sqlConn, String viewName) throws Exception {
		String definition = getViewDefinition(sqlConn, viewName);
		XdtsSqlParser sqlParser = new XdtsSqlParser();
		XdtsExtractionCondition extractionCondition = sqlParser.createExtractionCondition(definition);
		for (int i = 0; i < extractionCondition.selectContextList.size(); i++) {
			XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);
			for (int j = 0; j < selectContext.selectColumnList.size(); j++) {
				XdtsSelectColumn selectColumn = selectContext.selectColumnList.get(j);

				getLogger().debug("tableColumnName='" + selectColumn.tableColumnName.orign + "'");
				String[] nameParts = MmdUtil.splitTableColumnName(selectColumn.tableColumnName.orign);
				// Map the view's column to the underlying table column
				String viewColumnName = MmdUtil.createTableColumnName(viewName, nameParts[1]);
				String tableColumnName = nameParts[0].toLowerCase();
				viewColumnMap.put(viewColumnName, tableColumnName);
			}
		}
	}

	public String getViewDefinition(SqlConnection sqlConn, String viewName) throws Exception {
		SqlContext sqlContext = sqlConn.getSqlContext();
		// pg_views is the PostgreSQL catalog of views, and the equality condition text comes from
		// the SQL context.
		String query = "SELECT definition FROM pg_views WHERE viewname " + sqlContext.toCondition_string("=", viewName);
		getLogger().debug("query=" + query);
		Statement stmt = sqlConn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(query);
			String definition = null;
			// Only the first matching row is read. If no view has this name, the method returns
			// null.
			if (rs.next()) {
				definition = rs.getString(1);
			}
			rs.close();
			return definition;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The statement is closed here whether the query succeeds or throws, and the exception
			// is rethrown unchanged.
			stmt.close();
		}
	}
}
