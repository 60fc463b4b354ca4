/*
 * Holds an index or sort order as a named list of column elements. Its clone gives each copy its
 * own elements, so edits to one copy do not reach the other.
 */
package jp.co.talrilia.base.mmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * テーブルのインデックス (主キーを含む) または並び順の定義. 要素はキーの順に並びます.
 */
public class MmdIndex implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** インデックス名 */
	public String name;

	/** インデックスを構成するカラムのリスト */
	public List<MmdIndexElement> indexElementList = new ArrayList<MmdIndexElement>();

	/**
	 * 要素も複製したコピーを作成します.
	 */
	@Override
	public MmdIndex clone() {
		try {
			MmdIndex copy = (MmdIndex) super.clone();
			// A fresh list is needed because super.clone() would share the same list object.
			copy.indexElementList = new ArrayList<MmdIndexElement>();
			for (MmdIndexElement indexElement : indexElementList) {
				copy.indexElementList.add(indexElement.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
