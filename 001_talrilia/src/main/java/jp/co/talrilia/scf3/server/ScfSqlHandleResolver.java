package jp.co.talrilia.scf3.server;

import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.sql.SqlResultSet;

/**
 * ハンドルの結果セットから1行を作る方法。設定するとクライアントへ送る行は列定義によらずこれが作る。
 */
public interface ScfSqlHandleResolver {

	/**
	 * 結果セットの現在行の値を row に加える。
	 */
	void getCurrentRow(DtsSession dtsSession, SqlResultSet rs, List row) throws Exception;
}
