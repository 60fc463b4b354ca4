/*
 * Static helpers for words and names. One loads a word collection into a DtsWordManager, and the
 * other strips a trailing numeric "(n)" suffix from a name.
 */
package jp.co.talrilia.etc.util;

import java.util.Collection;

import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.etc.model.EtcWord;

/**
 * 単語(EtcWord)と名前のユーティリティ.
 */
public final class EtcWordUtil {

	private EtcWordUtil() {
	}

	/**
	 * 単語マネージャの単語を指定の単語だけにします(前の単語は消え、同じコードと言語は後の値になります).
	 *
	 * @param wordManager 単語マネージャ
	 * @param wordCollection 単語
	 * @throws Exception Exception
	 */
	public static void setWordCollection(DtsWordManager wordManager, Collection<EtcWord> wordCollection) throws Exception {
		// Cleared before the loop so no word from an earlier load survives.
		wordManager.clear();
		for (EtcWord word : wordCollection) {
			wordManager.putWord(word.code, word.lang, word.value);
		}
	}

	/**
	 * 名前の末尾の連番要素(EtcEnumStrUtil.toElement で付けたもの)を除いた名前を返します
	 * (例: "SQL1(2)" → "SQL1"). 連番要素がない場合は名前をそのまま返します.
	 *
	 * @param name 名前
	 * @return 元の名前
	 */
	public static String getBaseName(String name) {
		// Null, or a name not ending in ")", is returned unchanged, so the search below runs only
		// when a closing bracket exists.
		if (name == null || !name.endsWith(EtcEnumStrUtil.ELEMENT_END)) {
			return name;
		}
		int start = name.lastIndexOf(EtcEnumStrUtil.ELEMENT_START);
		if (start < 0) {
			return name;
		}
		String number = name.substring(start + 1, name.length() - 1);
		// Empty brackets "()" or any non-digit such as "(web)" leave the name as is. For
		// "SQL1(2)", start is 4, number is "2", and "SQL1" is returned.
		if (number.isEmpty() || !number.chars().allMatch(Character::isDigit)) {
			return name;
		}
		return name.substring(0, start);
	}
}
