/*
 * Holds checkbox or radio inputs under one shared submission name.
 */
package jp.co.talrilia.html.component;

/**
 * チェックボックスやラジオボタンの組。名前のない子はこの名前で送信する。
 */
public class WhcButtonGroup extends WhcParent<WhcInput> {

	public String name;

	public WhcButtonGroup(String name) {
		this.name = name;
	}
}
