/*
 * An editable combo box of row limits held as strings, with 1000 selected at the start. A value of
 * 0 or less, such as -1, reads as no limit: the dropdown list shows the NS word for it and the
 * editor shows nothing.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxComboBox;

/**
 * 行制限コンボボックス
 *
 */
class XfilRowLimitComboBox extends FxComboBox<String> {
	/**
	 * デフォルト値
	 */
	Integer defaultValue = 1000;
	/**
	 * 数値
	 */
	int[] nums = new int[] { -1, 100, 250, 500, defaultValue, 2000, 5000, 10000, 20000 };
	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilRowLimitComboBox() throws Exception {
		for (int num : nums) {
			this.getItems().add(Integer.toString(num));
		}
		this.setEditable(true);
		this.getSelectionModel().select(Integer.toString(defaultValue));
		this.columnCount.set(10);
	}

	@Override
	public String toStringForList(String item) {
		String str = null;
		if (item != null) {
			int num = BcNumberUtil.parseInteger(item, -1);
			// A non-positive entry shows as NS in the list, while toString below returns null for
			// it.
			if (num <= 0) {
				str = BcWords.getInstance().NS;
			} else {
				str = item;
			}
		}
		return str;
	}

	@Override
	public String toString(String item) {
		String str = null;
		if (item != null) {
			int num = BcNumberUtil.parseInteger(item, -1);
			// Only positive numbers give text, so the -1 entry leaves the editor empty.
			if (num > 0) {
				str = item;
			}
		}
		return str;
	}
}
