/*
 * Multi-line input with name and value; column and row counts start at 0.
 */
package jp.co.talrilia.html.component;

/**
 * 複数行の入力欄
 */
public class WhcTextArea extends WhcInput {

	/** 列数と行数。1 未満なら指定しない。 */
	public int columnCount;
	public int rowCount;

	public WhcTextArea(String name, String value) {
		super(name, value);
	}
}
