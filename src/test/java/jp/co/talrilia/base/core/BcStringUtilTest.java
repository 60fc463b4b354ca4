/*
 * Checks BcStringUtil's static helpers in four groups: replacement in Strings and StringBuilders,
 * tokenizing and splitting, joining into CSV or space-separated text, and conversions. The
 * conversions are full-width to ASCII, zero padding, bounded substring and whitespace trimming.
 * Most assertions pair a normal input with a boundary case such as null, an empty item or an index
 * past the end.
 */
package jp.co.talrilia.base.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 置換, 分割, 連結(CSV・空白区切り), 全角→半角の規則.
 */
class BcStringUtilTest {

	@Test
	void replaceAllOccurrences() {
		// Every occurrence is replaced, not just the first.
		assertEquals("a.b.c", BcStringUtil.replace("a/b/c", "/", "."));
		// 置換後の文字列は再び探さない
		assertEquals("xx", BcStringUtil.replace("x", "x", "xx"));
		// null の置換値は空文字
		assertEquals("<b class=\"\">", BcStringUtil.replace("<b class=\"${c}\">", "${c}", null));
		// replace2 also treats a null replacement as empty, removing the marker.
		assertEquals("ab", BcStringUtil.replace2("a${x}b", "${x}", null));

		StringBuilder sb = new StringBuilder("CREATE TABLE t (d timestamp WITHOUT TIME ZONE) USING btree");
		// With false the match ignores case, so "without time zone" matches "WITHOUT TIME ZONE".
		// The builder is edited in place and returned, and the space before the match stays,
		// leaving "timestamp )".
		assertSame(sb, BcStringUtil.replace(sb, "without time zone", "", false));
		assertEquals("CREATE TABLE t (d timestamp ) USING btree", sb.toString());
		assertEquals("ALTER TABLE t", BcStringUtil.replace(new StringBuilder("alter table only t"), "ALTER TABLE ONLY",
				"ALTER TABLE", false).toString());
		// The three-argument form matches case-sensitively, so "ONLY" leaves "only" untouched.
		assertEquals("only", BcStringUtil.replace(new StringBuilder("only"), "ONLY", "x").toString());
	}

	@Test
	void tokenizeAndSplit() {
		List<String> list = new ArrayList<>();
		// With both flags true, tokens are trimmed and the empty ones from "::" and the trailing
		// ":" are dropped, leaving two.
		BcStringUtil.tokenize(" a.jar :: b.jar : ", ":", true, true, list);
		assertEquals(Arrays.asList("a.jar", "b.jar"), list);
		// The separator is a regular expression, so the dot is escaped; a null input yields an
		// empty array rather than null.
		assertArrayEquals(new String[] { "emp", "name" }, BcStringUtil.split("emp.name", "\\."));
		assertArrayEquals(new String[0], BcStringUtil.split(null, "\\."));
	}

	@Test
	void joinRules() {
		// Values holding a comma or quote are wrapped in quotes with inner quotes doubled. A null
		// value becomes an empty last field, which leaves a trailing comma.
		assertEquals("a,\"b,c\",\"say \"\"hi\"\"\",", BcStringUtil.toCsv(Arrays.asList("a", "b,c", "say \"hi\"", null)));
		assertEquals("emp.Name", BcStringUtil.marge(Arrays.asList("emp", ".", "Name")));
		// The separator goes only between items, not after the last.
		assertEquals("abc/def", BcStringUtil.marge(Arrays.asList("abc", "def"), "/"));
		// Null and empty items are skipped, and any CharSequence such as a StringBuilder is
		// accepted.
		assertEquals("mdl-cell mdl-shadow--2dp", BcStringUtil.toSsv("mdl-cell", null, "", new StringBuilder("mdl-shadow--2dp")));
		assertEquals("x y", BcStringUtil.toSsv(Arrays.asList("x", "y")));
	}

	@Test
	void conversionRules() {
		// At level 2 the full-width letters, digit and minus become ASCII, but the ideographic
		// space U+3000 stays. At level 1 the full-width minus is left as is.
		assertEquals("Ab1-\u3000z", BcStringUtil.toLatinBasic("Ａｂ１－\u3000z", 2));
		assertEquals("Ab1－", BcStringUtil.toLatinBasic("Ａｂ１－", 1));
		// "930" is left-padded to width 4, giving "0930".
		assertEquals("0930", BcStringUtil.fillPrefix("930", 4, '0'));
		// An end index past the length is clamped instead of throwing.
		assertEquals("abc", BcStringUtil.substring2("abc", 0, 500));
		// Index 2 is where "ABc" begins in "xxABc".
		assertEquals(2, BcStringUtil.indexOfIgnoreCase("xxABc", "abC"));
		// strip also removes the ideographic space, while trim removes only the ASCII space.
		assertEquals("a", BcStringUtil.strip("\u3000a "));
		assertEquals("\u3000a", BcStringUtil.trim("\u3000a "));
	}
}
