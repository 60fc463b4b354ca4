/*
 * Value for a tree node that holds a display name and an optional userObject; toString returns the
 * name, which FxTreeCell shows.
 */
package jp.co.talrilia.fx.tree;

/**
 * ツリーのフォルダ（名前だけを表示する値）。任意の付加情報を userObject に持てる。
 */
public class FxTreeFolder {

	/** 表示名 */
	public String name;

	/** 付加情報 */
	public Object userObject;

	public FxTreeFolder(String name) {
		this(name, null);
	}

	public FxTreeFolder(String name, Object userObject) {
		this.name = name;
		this.userObject = userObject;
	}

	@Override
	public String toString() {
		return name;
	}
}
