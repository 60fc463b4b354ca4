/*
 * Adds the rows of one CSV file to a table over a session's JDBC connection. setCondition must run
 * before taskProcess. taskProcess builds one parameterised INSERT from the model's columns and
 * reads records with readRow, so quoted values can hold line breaks. It then splits each record
 * with BcCsvUtil and binds the values by column type. The first failing record stops the import.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.model.XdtsImportContext;

/**
 * CSV ファイルの行をテーブルに追加する。1行目は見出しとして読み飛ばし、各行の値を mmdModel のカラムの順に
 * カラムの SQL 型へ変換して INSERT する (空の値は NULL)。
 */
public class XdtsImportTask extends BcLoggableObject {

	/** 何行ごとに進み具合をログに出すか */
	static final int LOG_INTERVAL = 1000;

	XdtsImportContext importContext;

	DtsSession dtsSession;

	public void setCondition(XdtsImportContext importContext, DtsSession dtsSession) {
		this.importContext = importContext;
		this.dtsSession = dtsSession;
	}

	/**
	 * 取り込む。
	 *
	 * @return 追加した行数
	 * @throws Exception CSV の誤り (列の数が違う、閉じていない引用符)、変換できない値など。何行目かをメッセージに付ける
	 */
	public Integer taskProcess() throws Exception {
		int fieldCount = importContext.mmdModel.getFieldCount();
		StringBuilder query = new StringBuilder("INSERT INTO ").append(importContext.mmdModel.tableName).append(" (");
		for (int i = 0; i < fieldCount; i++) {
			query.append(i > 0 ? ", " : "").append(importContext.mmdModel.getField(i).columnName);
		}
		// For three columns this gives "?, ?, " followed by "?)", so there is one marker per
		// column.
		query.append(") VALUES (").append("?, ".repeat(fieldCount - 1)).append("?)");
		getLogger().info("import: file=" + importContext.file + " table=" + importContext.mmdModel.tableName);

		int count = 0;
		int lineNo = 0;
		// The reader and the statement close together when the block ends, even on failure; the
		// connection itself is left open.
		try (BufferedReader reader = Files.newBufferedReader(importContext.file.toPath(), StandardCharsets.UTF_8);
				PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query.toString())) {
			String row;
			boolean header = true;
			while ((row = readRow(reader)) != null) {
				// lineNo counts records, not physical lines, and the header is record 1, so the
				// error "Row 2" is the first data record.
				lineNo++;
				if (header) {
					header = false;
					continue;
				}
				// A blank record is skipped and not counted, but it still moves lineNo forward.
				if (row.isEmpty()) {
					continue;
				}
				try {
					List<String> values = BcCsvUtil.parseCsvRow(row, false);
					if (values.size() != fieldCount) {
						throw new Exception("Column count " + values.size() + " differs from " + fieldCount + ".");
					}
					for (int i = 0; i < fieldCount; i++) {
						MmdField field = importContext.mmdModel.getField(i);
						String value = values.get(i);
						// An empty string is bound as SQL NULL of the column's type; any other
						// value is passed as text for the driver to convert.
						if (value.isEmpty()) {
							stmt.setNull(i + 1, field.sqlTypeId);
						} else {
							stmt.setObject(i + 1, value, field.sqlTypeId);
						}
					}
					stmt.executeUpdate();
				} catch (Exception ex) {
					// Every failure in a record, including a wrong column count, is wrapped with
					// its record number, and the import ends there.
					throw new Exception("Row " + lineNo + ": " + ex.getMessage(), ex);
				}
				// count grows only after a successful INSERT, so with 2500 records the progress
				// log fires at 1000 and 2000, and the final line reports 2500.
				count++;
				if (count % LOG_INTERVAL == 0) {
					getLogger().info(count + " rows imported.");
				}
			}
		}
		getLogger().info(count + " rows imported.");
		return count;
	}

	/**
	 * CSV の1行を読む。引用符の中の改行は値の一部として、引用符が閉じるまで続けて読む。
	 *
	 * @return 行。終わりなら null
	 */
	public static String readRow(BufferedReader reader) throws Exception {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		StringBuilder row = new StringBuilder(line);
		// An odd number of double quotes means a quoted value is still open; an escaped quote
		// written as two quotes adds two and keeps the count even.
		while (line != null && row.chars().filter(c -> c == '"').count() % 2 != 0) {
			line = reader.readLine();
			// If the file ends while a quote is still open, the loop stops and returns what it has
			// read.
			if (line != null) {
				row.append('\n').append(line);
			}
		}
		return row.toString();
	}
}
