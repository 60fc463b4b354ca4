/*
 * A radio input made with no name, holding its submitted value, side label and checked state.
 */
package jp.co.talrilia.html.component;

/**
 * ラジオボタン。value は送信する値、label は横に出す文字。名前がなければ WhcButtonGroup の名前を使う。
 */
public class WhcRadioButton extends WhcInput {

	public final String label;
	public boolean checked;

	public WhcRadioButton(String value, String label) {
		super(null, value);
		this.label = label;
	}
}
