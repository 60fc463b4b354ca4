/*
 * Builds dotted lookup keys by joining string parts with a configurable delimiter, optionally
 * tagging every part after the first with an array index such as "[2]". One shared instance is
 * handed out, so changing its public delimiter affects every caller.
 */
package jp.co.talrilia.mmdx;

import jp.co.talrilia.base.core.BcStringUtil;

public class MmdxKeyCreator {

	private static final class SingletonHolder {
		private final static MmdxKeyCreator instance = new MmdxKeyCreator();
	}

	public static MmdxKeyCreator getInstance() {
		return SingletonHolder.instance;
	}


	public String delimiter = BcStringUtil.period_str;

	public String getDelimiter() {
		return delimiter;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * With a period delimiter, createKey(2, "a", "b", "c") gives "a.b[2].c[2]", and createKey(-1,
	 * "a", "b") gives "a.b". An empty first part adds no delimiter before the next part, but an
	 * empty later part still does: "a", "", "c" gives "a..c".
	 */
	public String createKey(int arrayIndex, String... elements) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			if (!BcStringUtil.isEmpty(elements[i])) {
				sb.append(elements[i]);
			}
			if (i > 0) {
				if (arrayIndex >= 0) {
					// 1つ目のelementは、配列情報を追加しない
					sb.append(createArrayIndex(arrayIndex));
				}
			}
		}
		return sb.toString();
	}

	public String createKey(String... elements) {
		return createKey(-1, elements);
	}

	public String createArrayIndex(long arrayIndex) {
		return new StringBuilder("[").append(arrayIndex).append("]").toString();
	}
}
