package jp.co.talrilia.module.xdts.model;

import java.util.Map;

import jp.co.talrilia.base.mmd.MmdField;

/**
 * 語一つの定義 (JSON の1要素): 語のコード、言語コードごとの語、列の表示の設定.
 */
public class XysWordContext {

	/** 語のコード */
	public String wordCode;

	/** 言語コード → 語 */
	public Map<String, String> map;

	/** 列の表示の設定 */
	public MmdField field;
}
