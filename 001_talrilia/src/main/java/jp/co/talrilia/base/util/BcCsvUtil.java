package jp.co.talrilia.base.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * CSV(RFC 4180 形式)の1行の解析と作成です.
 * <p>
 * 値はカンマで区切り、カンマ、ダブルクォート、改行、前後の空白を含む値はダブルクォートで囲み、
 * 値の中のダブルクォートは2つ重ねます. 囲まれた値の中のカンマと改行は値の一部です.
 */
public final class BcCsvUtil {

	/** CSVファイルの拡張子 */
	public static enum FileExtention {
		csv
	}

	private static final char SEPARATOR = ',';
	private static final char QUOTE = '"';

	private BcCsvUtil() {
	}

	/**
	 * CSVの1行を値のリストにします. 空の値も残します.
	 *
	 * @param row CSVの1行(囲まれた値の中の改行を含めてよい). null または空は空のリストです
	 * @param trim true: 囲まれていない値の前後の空白を除きます
	 * @return 変更可能な値のリスト
	 * @throws Exception 閉じられていないダブルクォートがあるとき
	 */
	public static List<String> parseCsvRow(String row, boolean trim) throws Exception {
		return parse(row, trim, true, true);
	}

	/**
	 * CSVの1行を値のリストにします.
	 *
	 * @param text CSVの1行. null または空は空のリストです
	 * @param trim true: 囲まれていない値の前後の空白を除きます
	 * @param keepEmpty false: 空の値(trim 後)を除きます
	 * @param quoted true: ダブルクォートで囲まれた値を解釈します. false: カンマで分けるだけです
	 * @return 変更可能な値のリスト
	 * @throws Exception 閉じられていないダブルクォートがあるとき
	 */
	public static List<String> parse(String text, boolean trim, boolean keepEmpty, boolean quoted) throws Exception {
		List<String> list = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return list;
		}
		StringBuilder value = new StringBuilder();
		// 値が囲まれていたか、囲みの中か
		boolean wasQuoted = false;
		boolean inQuote = false;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (inQuote) {
				if (c != QUOTE) {
					value.append(c);
				} else if (i + 1 < length && text.charAt(i + 1) == QUOTE) {
					// 重ねたダブルクォートは1文字
					value.append(QUOTE);
					i++;
				} else {
					inQuote = false;
				}
			} else if (c == SEPARATOR) {
				add(list, value, wasQuoted, trim, keepEmpty);
				value.setLength(0);
				wasQuoted = false;
			} else if (quoted && c == QUOTE && !wasQuoted && value.toString().trim().isEmpty()) {
				// 値の先頭(前の空白は捨てる)で囲みが始まる
				value.setLength(0);
				wasQuoted = true;
				inQuote = true;
			} else if (wasQuoted && Character.isWhitespace(c)) {
				// 閉じた囲みの後の空白は値に含めない
			} else {
				value.append(c);
			}
		}
		if (inQuote) {
			throw new Exception("Unclosed double quotation in CSV: " + text);
		}
		add(list, value, wasQuoted, trim, keepEmpty);
		return list;
	}

	private static void add(List<String> list, StringBuilder value, boolean wasQuoted, boolean trim, boolean keepEmpty) {
		String str = value.toString();
		if (trim && !wasQuoted) {
			str = str.trim();
		}
		if (keepEmpty || !str.isEmpty()) {
			list.add(str);
		}
	}

	/**
	 * 値をCSVの1行にします. 必要な値だけをダブルクォートで囲みます.
	 *
	 * @param values 値(null の要素は空の値). null のときは null を返します
	 * @return CSVの1行. 要素が無いときは空文字
	 */
	public static String toCsv(Collection<?> values) throws Exception {
		return toCsv(values, false);
	}

	/**
	 * 値をCSVの1行にします.
	 *
	 * @param values 値(null の要素は空の値). null のときは null を返します
	 * @param quoteAll true: すべての値をダブルクォートで囲みます. false: 必要な値だけを囲みます
	 * @return CSVの1行. 要素が無いときは空文字
	 */
	public static String toCsv(Collection<?> values, boolean quoteAll) throws Exception {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				sb.append(SEPARATOR);
			}
			first = false;
			appendValue(sb, value, quoteAll);
		}
		return sb.toString();
	}

	/**
	 * 配列の値をCSVの1行にします. 必要な値だけをダブルクォートで囲みます.
	 *
	 * @param values 値(null の要素は空の値). null のときは null を返します
	 * @return CSVの1行. 要素が無いときは空文字
	 */
	public static String toCsv(Object[] values) throws Exception {
		return values == null ? null : toCsv(Arrays.asList(values), false);
	}

	private static void appendValue(StringBuilder sb, Object value, boolean quoteAll) {
		String str = value == null ? "" : value.toString();
		boolean needsQuote = quoteAll || str.indexOf(SEPARATOR) >= 0 || str.indexOf(QUOTE) >= 0
				|| str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0 || !str.equals(str.trim());
		if (!needsQuote) {
			sb.append(str);
			return;
		}
		sb.append(QUOTE).append(str.replace("\"", "\"\"")).append(QUOTE);
	}
}
