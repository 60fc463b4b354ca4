/*
 * Checks BcCsvUtil's parsing and writing of one CSV row: quoting, commas and line breaks inside
 * values, trimming, and empty input. A final round trip shows that toCsv output, quoted only where
 * needed or quoted throughout, parses back to the original list.
 */
package jp.co.talrilia.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CSV 1行の解析と作成: ダブルクォート、値の中のカンマと改行、往復.
 */
class BcCsvUtilTest {

	@Test
	void parseQuotedFields() throws Exception {
		// The trailing comma yields a final empty value, and the CRLF inside quotes is kept.
		assertEquals(Arrays.asList("a", "b,c", "say \"hi\"", "line1\r\nline2", ""),
				BcCsvUtil.parseCsvRow("a,\"b,c\",\"say \"\"hi\"\"\",\"line1\r\nline2\",", true));
		// trim は囲まれていない値だけ. 空の値は残す
		assertEquals(Arrays.asList("3", "", " 5 "), BcCsvUtil.parseCsvRow(" 3 ,, \" 5 \" ", true));
		// With false, the spaces around an unquoted value are kept.
		assertEquals(Arrays.asList(" 3 ", ""), BcCsvUtil.parseCsvRow(" 3 ,", false));
		// null と空は空のリスト(追加できる)
		List<String> empty = BcCsvUtil.parseCsvRow(null, true);
		// The add succeeds, so the list returned for null input can be modified.
		empty.add("x");
		assertEquals(List.of(), BcCsvUtil.parseCsvRow("", true));
		// 拡張子リスト: 空を除く. 囲みを解釈しないとクォートも値の一部
		assertEquals(Arrays.asList("pdf", "doc"), BcCsvUtil.parse(" pdf, ,doc,", true, false, true));
		assertEquals(Arrays.asList("\"a", "b\""), BcCsvUtil.parse("\"a,b\"", true, true, false));
		// An unclosed quote makes parsing throw.
		assertThrows(Exception.class, () -> BcCsvUtil.parseCsvRow("a,\"b", true));
	}

	@Test
	void formatQuotesOnlyWhenNeeded() throws Exception {
		// Quoting is triggered by a comma, a quote, a newline or a leading space. Plain "a" stays
		// bare, and null becomes an empty last field.
		assertEquals("a,\"b,c\",\"say \"\"hi\"\"\",\"x\ny\",\" s\",", BcCsvUtil.toCsv(Arrays.asList("a", "b,c", "say \"hi\"", "x\ny", " s", null)));
		// With true every value is quoted, including the number 1.
		assertEquals("\"a\",\"1\"", BcCsvUtil.toCsv(Arrays.asList("a", 1), true));
		assertEquals("25,50", BcCsvUtil.toCsv(new Object[] { 25, "50" }));
		// An empty list gives an empty string, while a null list gives null.
		assertEquals("", BcCsvUtil.toCsv(List.of()));
		assertNull(BcCsvUtil.toCsv((List<?>) null));
	}

	@Test
	void roundTrip() throws Exception {
		List<String> values = Arrays.asList("plain", "", " padded ", "a,b", "\"q\"", "r\r\nn", "日本語");
		// " padded " survives the round trip because its leading space makes toCsv quote it, and
		// trimming applies only to unquoted values.
		assertEquals(values, BcCsvUtil.parseCsvRow(BcCsvUtil.toCsv(values), true));
		assertEquals(values, BcCsvUtil.parseCsvRow(BcCsvUtil.toCsv(values, true), true));
	}
}
