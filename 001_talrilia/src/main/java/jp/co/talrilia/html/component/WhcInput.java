/*
 * Base for submitting inputs: a public, changeable name plus a value kept behind a getter and
 * setter.
 */
package jp.co.talrilia.html.component;

/**
 * 値を送信する入力部品
 */
public abstract class WhcInput extends WhcComponent {

	/** 送信する項目名 */
	public String name;

	private String value;

	protected WhcInput(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
