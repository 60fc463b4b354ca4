/*
 * A checkbox input made with no name, holding its submitted value, side label and checked state.
 */
package jp.co.talrilia.html.component;

/**
 * チェックボックス。value は送信する値、label は横に出す文字。名前がなければ WhcButtonGroup の名前を使う。
 */
public class WhcCheckBox extends WhcInput {

	public final String label;
	public boolean checked;

	public WhcCheckBox(String value, String label) {
		super(null, value);
		this.label = label;
	}
}
