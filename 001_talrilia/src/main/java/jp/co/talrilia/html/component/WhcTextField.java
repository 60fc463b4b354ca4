package jp.co.talrilia.html.component;

import java.util.List;

import jp.co.talrilia.html.common.HtmlConstants.HtmlInputType;

/**
 * 1 行の入力欄。optionList があれば list を id とする入力候補 (datalist) を付ける。
 */
public class WhcTextField extends WhcInput {

	public HtmlInputType inputType = HtmlInputType.text;
	/** 表示幅（文字数）。1 未満なら指定しない。 */
	public int columnCount;
	/** 入力候補の datalist の id */
	public String list;
	/** 入力候補 */
	public List<String> optionList;

	public WhcTextField(String name, String value, int columnCount) {
		super(name, value);
		this.columnCount = columnCount;
	}
}
