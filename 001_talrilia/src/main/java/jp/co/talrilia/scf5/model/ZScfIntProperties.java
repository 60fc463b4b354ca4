package jp.co.talrilia.scf5.model;

import java.util.TreeMap;

/**
 * 項目ID (整数) → 値 (文字列) のプロパティ。項目IDの順に並ぶ。
 */
public class ZScfIntProperties extends TreeMap<Integer, String> {
	private static final long serialVersionUID = 1L;
}
