/*
 * Checks sorting of a BcTableModel and reading CSV text into one. The helpers build a three-column
 * model (key, value, id) and read a column back in the model's current row order. The id column,
 * r1 to r5, shows where each original row ended up after a sort.
 */
package jp.co.talrilia.base.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BcTableUtilTest {

	private static BcTableModel model(Object[]... rows) {
		// Each row is copied into its own ArrayList, because Arrays.asList returns a fixed-size
		// view of the array.
		BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues("key", "value", "id");
		for (Object[] row : rows) {
			tableModel.addRow(new ArrayList<Object>(Arrays.asList(row)));
		}
		return tableModel;
	}

	private static Object[] column(BcTableModel tableModel, int columnIndex) {
		Object[] values = new Object[tableModel.getRowCount()];
		for (int i = 0; i < values.length; i++) {
			// Reading through toRowId(i) makes the array follow the row order left by the last
			// sort.
			values[i] = tableModel.getValueAt(tableModel.toRowId(i), columnIndex);
		}
		return values;
	}

	/** 先のカラムを優先し、nullは先頭、数値は型によらず値で比べ、等しい行は元の順を保つ. 降順は全体の逆. */
	@Test
	void sortByKeysNullsNumbersAndStability() {
		BcTableModel tableModel = model(
				new Object[] { 2, "b", "r1" },
				new Object[] { null, "z", "r2" },
				new Object[] { 10L, "a", "r3" },
				new Object[] { new BigDecimal("2.0"), "a", "r4" },
				new Object[] { 2, "b", "r5" });
		// Ascending on column 0, then column 1. Null comes first (r2). BigDecimal 2.0 ties with
		// Integer 2 by value, so column 1 decides: "a" puts r4 before r1 and r5, which keep their
		// input order. 10L sorts last (r3).
		BcTableUtil.sort(tableModel, true, 0, 1);
		assertArrayEquals(new Object[] { "r2", "r4", "r1", "r5", "r3" }, column(tableModel, 2));

		// Descending on column 0 alone, starting from the previous order: 10 comes first and null
		// last, while the three rows equal to 2 keep their current order r4, r1, r5.
		BcTableUtil.sort(tableModel, false, new int[] { 0 });
		assertArrayEquals(new Object[] { "r3", "r4", "r1", "r5", "r2" }, column(tableModel, 2));
	}

	/** 引用符 (カンマ、改行、"" を含む)、空の値と "" の区別、空行の読み飛ばし、ヘッダ行、長さの違う行. */
	@Test
	void csvToTableQuotingHeaderAndRaggedRows() throws Exception {
		// The input has a BOM, mixed CRLF and LF line ends, and a quoted field holding a comma,
		// doubled quotes and a newline. It also has a blank line, a row ending in an empty quoted
		// field, and a one-value row.
		String csv = "\uFEFFcode,lang,word\r\n"
				+ "a,ja,\"x, \"\"y\"\"\nz\"\r\n"
				+ "\r\n"
				+ "b,,\"\"\n"
				+ "c\n";
		// Argument 1 reads the first line as the header row; the BOM is dropped, so the first
		// header is "code".
		BcTableModel tableModel = new BcCsvToTable().csvToTable(new StringReader(csv), 1);
		// Three data rows remain, because the blank line is skipped and the header is not counted.
		assertEquals(3, tableModel.getRowCount());
		assertEquals(3, tableModel.getColumnCount());
		assertEquals("code", tableModel.getColumn(0).getHeaderValue());
		assertEquals("x, \"y\"\nz", tableModel.getValueAt(0, 2));
		// An unquoted empty value reads as null, while a quoted "" reads as an empty string.
		assertNull(tableModel.getValueAt(1, 1));
		assertEquals("", tableModel.getValueAt(1, 2));
		assertEquals("c", tableModel.getValueAt(2, 0));
		// The short row "c" is filled with null for its missing columns.
		assertNull(tableModel.getValueAt(2, 2));

		// -1 means there is no header line, so the columns are named by their 1-based position and
		// the third is "3".
		BcTableModel noHeader = BcCsvToTable.getInstance().csvToTable(new StringReader("k,t,r\n"), -1);
		assertEquals(1, noHeader.getRowCount());
		assertEquals("3", noHeader.getColumn(2).getHeaderValue());

		// A quote still open at the end of input raises IOException.
		assertThrows(IOException.class, () -> new BcCsvToTable().csvToTable(new StringReader("a,\"open\n"), -1));
	}
}
