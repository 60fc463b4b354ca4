/*
 * Pairs a condition name with its entered text; toString gives name=value, showing a null part as
 * "null".
 */
package jp.co.talrilia.base.util;

/**
 * 検索条件の1項目(条件名と入力された条件の文字列)です.
 */
public class BcConditionElement {

	/** 条件名 */
	public String name;
	/** 条件の値(入力された原文字列) */
	public String value;

	public BcConditionElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
