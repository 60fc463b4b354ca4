/*
 * Describes one column of an index or ORDER BY, together with its sort direction.
 */
package jp.co.talrilia.base.mmd;

import java.io.Serializable;

/**
 * インデックス (または ORDER BY) を構成する1カラム.
 */
public class MmdIndexElement implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** カラム名 */
	public String columnName;

	/** 昇順ならtrue、降順ならfalse */
	public boolean isAscending = true;

	@Override
	public MmdIndexElement clone() {
		try {
			// A shallow copy is enough, since the fields are only a String and a boolean.
			return (MmdIndexElement) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
