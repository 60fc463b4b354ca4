/*
 * Converts display names between word packs, line lists and HTML. toHtml escapes each word and
 * joins them; toStringList turns a value into lines, splitting strings at br tags; connectBrTag
 * joins lines back with br. toStringList and connectBrTag work as a pair: a header split into
 * lines can be filtered and joined again.
 */
package jp.co.talrilia.html.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWordPack;

/**
 * 表示名（表の見出しなど）を HTML にするユーティリティ
 */
public final class EtcHtmlUtil {

	/**
	 * Matches "<br>", "<br/>" and "<br />" in any letter case.
	 */
	private static final Pattern BR = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

	private EtcHtmlUtil() {
	}

	/**
	 * 単語をエスケープしてつなぐ。lineBreak なら単語ごとに br で改行し、そうでなければ
	 * connectWord なら空白なし、そうでなければ空白 1 つでつなぐ（toPlain と同じ）。
	 */
	public static String toHtml(BcWordPack wordPack) {
		List<String> list = new ArrayList<>();
		for (String word : wordPack.words) {
			list.add(HtmlUtil.encodeNotLineFeed(word));
		}
		if (wordPack.lineBreak) {
			return String.join("<br>", list);
		}
		return String.join(wordPack.connectWord ? "" : " ", list);
	}

	/**
	 * 見出しの値を行のリストにする。コレクションは要素ごと、文字列は br で区切る。null は空のリスト。
	 */
	public static List<String> toStringList(Object obj) {
		List<String> list = new ArrayList<>();
		if (obj instanceof Collection<?> collection) {
			for (Object element : collection) {
				list.add(BcStringUtil.toString(element));
			}
		} else if (obj != null) {
			// Limit -1 keeps trailing empty parts, so "a<br>" gives ["a", ""] and "<br>" gives
			// ["", ""].
			for (String line : BR.split(obj.toString(), -1)) {
				list.add(line);
			}
		}
		return list;
	}

	/**
	 * 行を br でつなぐ。encode なら各行をエスケープし、ignoreEmpty なら空の行を飛ばす。
	 */
	public static String connectBrTag(List<String> list, boolean encode, boolean ignoreEmpty) {
		StringBuilder sb = new StringBuilder();
		for (String line : list) {
			if (ignoreEmpty && BcStringUtil.isEmpty(line)) {
				continue;
			}
			// The br check looks at the builder length, so leading empty lines add nothing even
			// when ignoreEmpty is false: ["", "b"] gives "b", while ["a", "", "b"] gives
			// "a<br><br>b".
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			sb.append(encode ? HtmlUtil.encodeNotLineFeed(line) : line);
		}
		return sb.toString();
	}
}
