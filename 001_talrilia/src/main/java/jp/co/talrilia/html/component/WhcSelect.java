/*
 * A select input whose options are kept as value and label pairs in insertion order; its value
 * starts as null.
 */
package jp.co.talrilia.html.component;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.util.BcPair;

/**
 * 選択リスト。値が getValue() と等しい選択肢を選択状態にする。
 */
public class WhcSelect extends WhcInput {

	/** 選択肢（key が値、value が表示） */
	final List<BcPair<String, String>> optionList = new ArrayList<>();

	public WhcSelect(String name) {
		super(name, null);
	}

	/**
	 * Each call appends, so the same value added twice gives two options.
	 */
	public void addOption(String value, String label) {
		optionList.add(new BcPair<>(value, label));
	}
}
