/*
 * Serializable word entry pairing a code and an ISO 639 language with the text shown for them.
 */
package jp.co.talrilia.etc.model;

import java.io.Serializable;

/**
 * 単語: コードと言語ごとの表示値.
 */
public class EtcWord implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 単語コード(テーブル名.カラム名など). */
	public String code;

	/** 言語コード(ISO 639). */
	public String lang;

	/** 表示値. */
	public String value;
}
