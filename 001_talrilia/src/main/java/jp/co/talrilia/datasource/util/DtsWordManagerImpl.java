/*
 * Stores display words in memory as a two-level concurrent map from word code to language code to
 * word, and lists each language code passed to putWord in first-use order.
 */
package jp.co.talrilia.datasource.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * メモリ上の単語辞書。
 */
public class DtsWordManagerImpl implements DtsWordManager, Serializable {
	private static final long serialVersionUID = 1L;

	/** ワードコード → (言語コード → 単語) */
	public Map<String, Map<String, String>> wordMap = new ConcurrentHashMap<String, Map<String, String>>();

	/** 登録された言語コード (登録順) */
	public List<String> langCodeList = new CopyOnWriteArrayList<String>();

	@Override
	public String getWord(String wordCode, String langCode) {
		// ConcurrentHashMap rejects null keys, so null arguments return null here instead of
		// throwing.
		if (wordCode == null || langCode == null) {
			return null;
		}
		Map<String, String> langMap = wordMap.get(wordCode);
		return langMap == null ? null : langMap.get(langCode);
	}

	/** 単語が null の場合はその言語の登録を消す */
	@Override
	public void putWord(String wordCode, String langCode, String word) {
		// computeIfAbsent creates the inner map atomically, so concurrent puts for a new code
		// share one map; a null wordCode or langCode throws here.
		Map<String, String> langMap = wordMap.computeIfAbsent(wordCode, k -> new ConcurrentHashMap<String, String>());
		if (word == null) {
			langMap.remove(langCode);
		} else {
			langMap.put(langCode, word);
		}
		// The language is listed even for a null word that only removes an entry, and stays listed
		// after its last word is removed.
		if (!langCodeList.contains(langCode)) {
			langCodeList.add(langCode);
		}
	}

	@Override
	public void clear() {
		// Empties both structures, including the language list.
		wordMap.clear();
		langCodeList.clear();
	}
}
