/*
 * Serializable holder of SELECT ordering and a row limit; the limit starts at -1, meaning
 * unlimited.
 */
package jp.co.talrilia.etc.model;

import java.io.Serializable;

/**
 * SELECT 文の汎用条件(並び順と行数制限).
 */
public class EtcGeneralCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 並び順のカラム名. */
	public String orderByColumnNames;

	/** 行数制限(-1 は制限なし). */
	public int rowLimit = -1;
}
