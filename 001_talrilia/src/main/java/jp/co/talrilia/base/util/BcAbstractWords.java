/*
 * Serializable base for word classes, holding the instance's ISO 639 language through a plain
 * getter and setter; it starts as null.
 */
package jp.co.talrilia.base.util;

import java.io.Serializable;

/**
 * 単語クラス（*Words）の基底。インスタンスの言語を持つ。
 */
public abstract class BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	/** このインスタンスの言語 */
	private BcISO.ISO_639 iso639;

	public BcISO.ISO_639 getIso639() {
		return this.iso639;
	}

	public void setIso639(BcISO.ISO_639 iso639) {
		this.iso639 = iso639;
	}
}
