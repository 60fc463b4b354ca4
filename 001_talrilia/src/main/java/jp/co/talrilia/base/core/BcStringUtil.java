package jp.co.talrilia.base.core;

import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 文字列操作のユーティリティ.
 * 引数が null でも例外を出さないこと(null セーフ)を原則とします.
 */
public final class BcStringUtil {

	/** "." */
	public static final String DOT_STR = ".";
	/** "." (period) */
	public static final String period_str = DOT_STR;
	/** "/" */
	public static final String SLASH_STR = "/";
	/** "/" (solidus) */
	public static final String solidus_str = SLASH_STR;
	/** "_" */
	public static final String UNDER_SCORE_STR = "_";
	/** " " */
	public static final String SPACE_STR = " ";
	/** ";" */
	public static final String SEMICOLON_STR = ";";
	/** "?" */
	public static final String QUESTION_STR = "?";
	/** "-" */
	public static final String HYPHEN_STR = "-";
	/** "," */
	public static final String COMMA_STR = ",";
	/** "\" */
	public static final String BACKSLASH_STR = "\\";

	private BcStringUtil() {
	}

	// ========== 判定 ==========

	/**
	 * null または長さ 0 の文字列表現なら true.
	 * CharSequence 以外は toString() の結果で判定します.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		return obj.toString().isEmpty();
	}

	/** null 同士も等しいとみなす比較(Objects#equals). */
	public static boolean equals(Object obj1, Object obj2) {
		return java.util.Objects.equals(obj1, obj2);
	}

	/** 大文字小文字を区別しない比較. null 同士は等しい. */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equalsIgnoreCase(str2);
	}

	/** ASCII の英字(A-Z, a-z)なら true. */
	public static boolean isAlphabet(char c) {
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
	}

	/**
	 * 大文字小文字を区別せずに search の位置を返します. どちらかが null なら -1.
	 */
	public static int indexOfIgnoreCase(String str, String search) {
		if (str == null || search == null) {
			return -1;
		}
		int max = str.length() - search.length();
		for (int i = 0; i <= max; i++) {
			if (str.regionMatches(true, i, search, 0, search.length())) {
				return i;
			}
		}
		return -1;
	}

	// ========== 変換 ==========

	/** null なら null, それ以外は toString(). */
	public static String toString(Object obj) {
		return (obj == null) ? null : obj.toString();
	}

	/** null なら "", それ以外は toString(). */
	public static String toStringNotNull(Object obj) {
		return (obj == null) ? "" : obj.toString();
	}

	/** null なら "". */
	public static String toNotNull(String str) {
		return (str == null) ? "" : str;
	}

	/** null セーフな小文字化(ロケールに依らない). */
	public static String toLowerCase(String str) {
		return (str == null) ? null : str.toLowerCase(java.util.Locale.ROOT);
	}

	/** 前後の空白と制御文字(U+0020 以下)を除きます(String#trim). null なら null. */
	public static String trim(String str) {
		return (str == null) ? null : str.trim();
	}

	/** 前後の Unicode 空白(全角空白を含む)を除きます(String#strip). null なら null. */
	public static String strip(String str) {
		return (str == null) ? null : str.strip();
	}

	/**
	 * 範囲を文字列長に丸める substring. null なら null.
	 * 例: substring2("abc", 0, 500) は "abc".
	 */
	public static String substring2(String str, int beginIndex, int endIndex) {
		if (str == null) {
			return null;
		}
		int end = Math.min(endIndex, str.length());
		int begin = Math.max(0, Math.min(beginIndex, end));
		return str.substring(begin, end);
	}

	/** 正規表現 regex で分割します. null なら空の配列. */
	public static String[] split(String str, String regex) {
		if (str == null) {
			return new String[0];
		}
		return str.split(regex);
	}

	/**
	 * delimiters のいずれかの文字で区切り, list に追加します(StringTokenizer と同じ区切り方).
	 *
	 * @param trim         true なら各要素の前後の空白を除く
	 * @param ignoreEmpty  true なら空の要素(trim 後)を追加しない
	 */
	public static void tokenize(String str, String delimiters, boolean trim, boolean ignoreEmpty, List<String> list) {
		if (str == null) {
			return;
		}
		StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (trim) {
				token = token.trim();
			}
			if (ignoreEmpty && token.isEmpty()) {
				continue;
			}
			list.add(token);
		}
	}

	/** 文字 c を length 個並べた文字列. */
	public static String fill(char c, int length) {
		return String.valueOf(c).repeat(Math.max(0, length));
	}

	/** 長さ length になるまで先頭に c を詰めます. 例: fillPrefix("930", 4, '0') は "0930". */
	public static String fillPrefix(String str, int length, char c) {
		String src = toNotNull(str);
		return fill(c, length - src.length()) + src;
	}

	/** ' で囲みます. */
	public static String singleQuotation(String str) {
		return "'" + str + "'";
	}

	/** " で囲みます. */
	public static String doubleQuotation(String str) {
		return "\"" + str + "\"";
	}

	/** テンプレートのプレースホルダー表記 "${key}" を返します. */
	public static String toPlaceholder(String key) {
		return "${" + key + "}";
	}

	/**
	 * 全角英数字(と level 2 では全角記号)を基本ラテン文字(ASCII)に変換します.
	 * 全角空白は変換しません.
	 *
	 * @param level 1: 英字と数字のみ, 2: 英字・数字・記号(U+FF01～U+FF5E 全て)
	 */
	public static String toLatinBasic(String str, int level) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ('\uFF01' <= c && c <= '\uFF5E') {
				char latin = (char) (c - 0xFEE0);
				if (level >= 2 || Character.isLetterOrDigit(latin)) {
					c = latin;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// ========== 置換 ==========

	/** 文字列の全ての target を replacement に置換します. replacement が null なら空文字. */
	public static String replace(String str, String target, CharSequence replacement) {
		if (str == null) {
			return null;
		}
		return replace(new StringBuilder(str), target, replacement).toString();
	}

	/** sb の全ての target を replacement(null なら空文字)にその場で置換し, sb を返します. */
	public static StringBuilder replace(StringBuilder sb, String target, CharSequence replacement) {
		return replace(sb, target, replacement, true);
	}

	/**
	 * sb の全ての target を replacement(null なら空文字)にその場で置換し, sb を返します.
	 *
	 * @param caseSensitive false なら大文字小文字を区別せずに探します
	 */
	public static StringBuilder replace(StringBuilder sb, String target, CharSequence replacement, boolean caseSensitive) {
		if (sb == null || isEmpty(target)) {
			return sb;
		}
		String rep = toStringNotNull(replacement);
		int pos = 0;
		while (true) {
			pos = caseSensitive ? sb.indexOf(target, pos) : indexOfIgnoreCase(sb.toString(), target, pos);
			if (pos < 0) {
				return sb;
			}
			sb.replace(pos, pos + target.length(), rep);
			pos += rep.length();
		}
	}

	private static int indexOfIgnoreCase(String str, String search, int from) {
		int idx = indexOfIgnoreCase(str.substring(from), search);
		return (idx < 0) ? -1 : idx + from;
	}

	/** String 用の置換. replacement が null なら空文字に置換します. */
	public static String replace2(String str, String target, String replacement) {
		return replace(str, target, replacement);
	}

	// ========== 連結 ==========

	/** null でなければ sb に追加します. */
	public static void append(StringBuilder sb, CharSequence str) {
		if (str != null) {
			sb.append(str);
		}
	}

	/** 要素を区切り無しで連結します(null の要素は飛ばす). */
	public static String marge(Collection<?> list) {
		return marge(list, "");
	}

	/** 要素を separator で区切って連結します(null の要素は飛ばす). */
	public static String marge(Collection<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list == null) {
			return sb.toString();
		}
		for (Object obj : list) {
			if (obj == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * 空白区切りの値(Space Separated Values: class 属性など)を作ります.
	 * null と空の要素は飛ばします. 例: toSsv("a", null, "b") は "a b".
	 */
	public static String toSsv(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			if (isEmpty(value)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/** コレクションの要素を空白区切りにします(toSsv(Object...) と同じ規則). */
	public static String toSsv(Collection<?> values) {
		return toSsv(values.toArray());
	}

	/**
	 * CSV の 1 行にします. カンマ・ダブルクォート・改行を含む値は " で囲み, 中の " は "" にします.
	 * null の要素は空の値になります.
	 */
	public static String toCsv(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			String str = toStringNotNull(value);
			if (str.indexOf(',') >= 0 || str.indexOf('"') >= 0 || str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0) {
				sb.append('"').append(str.replace("\"", "\"\"")).append('"');
			} else {
				sb.append(str);
			}
		}
		return sb.toString();
	}
}
