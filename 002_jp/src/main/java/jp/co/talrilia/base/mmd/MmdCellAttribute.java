package jp.co.talrilia.base.mmd;

import java.io.Serializable;

/**
 * セルの表示属性. MmdField.valueMap でコード値に対応づけ、コード値の代わりに表示します.
 */
public class MmdCellAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表示する文字列 */
	public final String text;

	/** 文字列に添えるアイコン名 (なければnull) */
	public final String iconName;

	/**
	 * @param text 表示する文字列
	 * @param iconName 文字列に添えるアイコン名 (なければnull)
	 */
	public MmdCellAttribute(String text, String iconName) {
		this.text = text;
		this.iconName = iconName;
	}
}
