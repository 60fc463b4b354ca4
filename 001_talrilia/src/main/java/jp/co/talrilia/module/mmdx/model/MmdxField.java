package jp.co.talrilia.module.mmdx.model;

import java.io.Serializable;

/**
 * 項目定義の1項目 (カラム名と、表示名を引く単語コード)。
 */
public class MmdxField implements Serializable {
	private static final long serialVersionUID = 1L;

	/** カラム名 */
	public String columnName;
	/** 単語コード。空なら "テーブル名.カラム名" で引く */
	public String wordCode;
}
