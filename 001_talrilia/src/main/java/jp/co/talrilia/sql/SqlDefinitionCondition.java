package jp.co.talrilia.sql;

import java.io.Serializable;

/**
 * テーブル定義 (CREATE TABLE、カラムの型定義) を作るときの条件。
 * SqlContext の type_* に渡され、方言ごとの型の選択に使われる。
 */
public class SqlDefinitionCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 既定の条件 */
	public static SqlDefinitionCondition createDefault() {
		return new SqlDefinitionCondition();
	}
}
