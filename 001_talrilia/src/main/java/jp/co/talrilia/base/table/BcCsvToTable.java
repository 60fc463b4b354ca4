/*
 * Parses CSV text record by record into lists of string values, then builds a BcTableModel whose
 * column headers come from the last header record or from 1-based column numbers. readRecord is a
 * small state machine over single characters that uses mark and reset on the BufferedReader for
 * one-character lookahead. Because getInstance returns one shared object, a logger set through
 * setLogger applies to every caller.
 */
package jp.co.talrilia.base.table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * CSV (RFC 4180) を読み込んでテーブルモデルを作成します.
 * <p>
 * 値は文字列です. 引用符で囲まない空の値はnull、"" で囲んだ空の値は空文字列になります.
 * 引用符で囲んだ値はカンマや改行を含むことができ、"" は " 1文字を表します. 空の行は読み飛ばします.
 */
public class BcCsvToTable extends BcLoggableObject {

	/** 共有インスタンス */
	private static final BcCsvToTable instance = new BcCsvToTable();

	/**
	 * A logger set on this instance is seen by every caller of getInstance.
	 */
	public static BcCsvToTable getInstance() {
		return instance;
	}

	/**
	 * ファイル (BcConstants.charset) を読み込みます.
	 * @param file CSVファイル
	 * @param headerRowCount 先頭のヘッダ行の数 (0以下ならヘッダなし)
	 * @return テーブルモデル
	 * @throws Exception 読み込みに失敗時
	 */
	public BcTableModel csvToTable(File file, int headerRowCount) throws Exception {
		// The file overload opens and closes its own reader; the Reader overload leaves closing to
		// its caller.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), BcConstants.charset)) {
			return csvToTable(reader, headerRowCount);
		}
	}

	/**
	 * 読み込みます. ヘッダ行は行データにせず、最後のヘッダ行の値をカラムのヘッダにします.
	 * ヘッダがなければカラムのヘッダは1からの列番号です. カラム数は最も長い行に合わせます.
	 * @param reader リーダー (閉じません)
	 * @param headerRowCount 先頭のヘッダ行の数 (0以下ならヘッダなし)
	 * @return テーブルモデル
	 * @throws Exception 読み込みに失敗時
	 */
	public BcTableModel csvToTable(Reader reader, int headerRowCount) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(reader);
		// UTF-8 の BOM は読み飛ばします
		bufferedReader.mark(1);
		// Empty input reads -1 here and is reset, so readRecord then returns null at once and the
		// table gets no rows and zero header values.
		if (bufferedReader.read() != '\uFEFF') {
			bufferedReader.reset();
		}
		List<String> header = null;
		List<List<String>> rowList = new ArrayList<List<String>>();
		int columnCount = 0;
		int recordCount = 0;
		List<String> record;
		while ((record = readRecord(bufferedReader)) != null) {
			recordCount++;
			// Header records count toward the width too, so a header longer than every data row
			// still sets columnCount.
			columnCount = Math.max(columnCount, record.size());
			// With headerRowCount 2, records 1 and 2 are both consumed as headers and only the
			// second one is kept.
			if (recordCount <= headerRowCount) {
				header = record;
			} else {
				rowList.add(record);
			}
		}

		String[] headerValues = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			// Example: header ["a","b"] with a longest row of 3 values gives headers a, b, null;
			// without a header the same table gets "1", "2", "3".
			headerValues[i] = header == null ? Integer.toString(i + 1) : (i < header.size() ? header.get(i) : null);
		}
		BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues(headerValues);
		for (List<String> row : rowList) {
			// Each row is added with its own length; shorter rows are not padded here.
			tableModel.addRow(row);
		}
		getLogger().debug("csvToTable: rowCount=" + tableModel.getRowCount() + " columnCount=" + columnCount);
		return tableModel;
	}

	/**
	 * 1レコードを読み込みます.
	 * @return 値のリスト、終端ならnull
	 */
	private List<String> readRecord(BufferedReader reader) throws IOException {
		List<String> record = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// quoted records that the current value began with a quote, so an empty value becomes ""
		// rather than null; inQuotes is true between the opening and closing quote.
		boolean quoted = false;
		boolean inQuotes = false;
		int c = reader.read();
		// 空の行は読み飛ばします
		while (c == '\r' || c == '\n') {
			c = reader.read();
		}
		if (c < 0) {
			return null;
		}
		for (;; c = reader.read()) {
			if (inQuotes) {
				if (c < 0) {
					throw new IOException("CSV: unterminated quoted value: " + sb);
				} else if (c == '"') {
					reader.mark(1);
					// The lookahead tells an escaped "" apart from the closing quote; on a closing
					// quote the peeked character is pushed back so the outer loop sees the
					// delimiter.
					if (reader.read() == '"') {
						sb.append('"');
					} else {
						reader.reset();
						inQuotes = false;
					}
				} else {
					sb.append((char) c);
				}
			} else if (c == '"' && sb.length() == 0 && !quoted) {
				quoted = true;
				inQuotes = true;
			} else if (c == ',' || c == '\r' || c == '\n' || c < 0) {
				// An unquoted empty value becomes null and a quoted one stays "": a,,"" gives [a,
				// null, ""].
				record.add(quoted || sb.length() > 0 ? sb.toString() : null);
				sb.setLength(0);
				quoted = false;
				if (c != ',') {
					if (c == '\r') {
						// A CR followed by LF is consumed as one line break; a lone CR also ends
						// the record.
						reader.mark(1);
						if (reader.read() != '\n') {
							reader.reset();
						}
					}
					// End of input (c < 0) closes the last record without needing a trailing
					// newline; the next call then returns null.
					return record;
				}
			} else {
				sb.append((char) c);
			}
		}
	}
}
