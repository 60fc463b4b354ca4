package jp.co.talrilia.etc.model;

import java.io.Serializable;

import jp.co.talrilia.sql.SqlConstants;

/**
 * 1カラムの検索条件(画面の入力値から WHERE 句の要素を作るための値).
 */
public class EtcColumnCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** テーブル名.カラム名. */
	public String tableColumnName;

	/** JDBC の型(java.sql.Types). */
	public int sqlTypeId;

	/** 他の条件と AND で結ぶか(false は OR). */
	public boolean isAnd;

	/** 文字列の一致方法. */
	public SqlConstants.PatternMatch patternMatch;

	/** 入力値. */
	public String value;
}
