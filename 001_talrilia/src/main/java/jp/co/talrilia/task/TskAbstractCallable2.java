/*
 * A task with Object results and an optional name; getName falls back to the class's simple name
 * when unset.
 */
package jp.co.talrilia.task;

/**
 * 名前を持つ長時間のタスク(サーバー、ファイル処理など)。名前はタスクモニターの表示とログに使う。
 */
public abstract class TskAbstractCallable2 extends TskAbstractCallable<Object> {

	/** タスク名 */
	private String name;

	/**
	 * @return タスク名。未設定ならクラス名
	 */
	public String getName() {
		return name != null ? name : getClass().getSimpleName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
