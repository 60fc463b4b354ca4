/*
 * Splits a search-condition string into terms at unquoted commas and whitespace, and is used
 * through one shared instance. split reads the input once, gathering characters in a buffer that
 * addElement moves into the list at each unquoted separator and once more at the end.
 */
package jp.co.talrilia.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索条件の入力文字列を個々の条件に分割する。
 * 区切りはカンマ (半角・全角、読点) と空白 (半角・全角)。二重引用符で囲んだ部分は区切らずに1つの条件とし、引用符は除く。
 */
public class SqlConditionSpliter {

	/**
	 * The class keeps no fields, so one instance serves every caller and each split call keeps its
	 * state in locals.
	 */
	private static final SqlConditionSpliter instance = new SqlConditionSpliter();

	private SqlConditionSpliter() {
	}

	public static SqlConditionSpliter getInstance() {
		return instance;
	}

	/**
	 * 例: {@code 1,3-5 "a b"} は [1, 3-5, a b] になる。空の条件は含めない。
	 * @param condition 入力文字列 (nullは空のリスト)
	 * @return 条件のリスト
	 */
	public List<String> split(String condition) {
		List<String> list = new ArrayList<String>();
		if (condition == null) {
			return list;
		}
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < condition.length(); i++) {
			char ch = condition.charAt(i);
			if (ch == '"') {
				// A quote only flips the mode and is never kept. An unclosed quote keeps the rest
				// of the input as one term, so x"y z gives [xy z].
				quoted = !quoted;
			} else if (!quoted && isSeparator(ch)) {
				addElement(list, sb);
			} else {
				sb.append(ch);
			}
		}
		// Flushes the last term, which has no separator after it.
		addElement(list, sb);
		return list;
	}

	private static boolean isSeparator(char ch) {
		return ch == ',' || ch == '，' || ch == '、' || ch == '　' || Character.isWhitespace(ch);
	}

	private static void addElement(List<String> list, StringBuilder sb) {
		// Skipping an empty buffer drops empty terms from runs of separators or from "", so a,,b
		// gives [a, b].
		if (sb.length() > 0) {
			list.add(sb.toString());
			sb.setLength(0);
		}
	}
}
