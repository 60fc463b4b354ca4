/*
 * An editable combo box of thumbnail counts held as strings. Index 0, the default -1, is selected
 * at the start. Values of 0 or less show as NS in the dropdown list and as empty text in the
 * editor.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxComboBox;

/**
 * サムネイル数コンボボックス
 *
 */
class XfilThumbnailCountComboBox extends FxComboBox<String> {
	/**
	 * デフォルト値
	 */
	Integer defaultValue = -1;
	/**
	 * 値 10
	 */
	public static final Integer ten = 10;
	/**
	 * 数値
	 */
	int[] nums = new int[] { defaultValue, 1, 5, ten, 20 };
	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilThumbnailCountComboBox() throws Exception {
		for (int num : nums) {
			this.getItems().add(Integer.toString(num));
		}
		this.setEditable(true);
		// Index 0 is defaultValue (-1), so the combo starts on the NS entry.
		this.getSelectionModel().select(0);
		this.columnCount.set(3);
	}

	@Override
	public String toStringForList(String item) {
		String str = null;
		if (item != null) {
			int num = BcNumberUtil.parseInteger(item, -1);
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
			// Only positive counts give text; -1 leaves the editor empty.
			if (num > 0) {
				str = item;
			}
		}
		return str;
	}
}
