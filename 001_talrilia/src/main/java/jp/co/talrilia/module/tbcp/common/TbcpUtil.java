/*
 * Builds a new default CSV comparison condition on each call, so a caller can change it without
 * affecting other callers.
 */
package jp.co.talrilia.module.tbcp.common;

/**
 * CSV比較のユーティリティ
 */
public final class TbcpUtil {

	private TbcpUtil() {
	}

	/**
	 * 既定の設定条件: Excelブックを出力して開く。CSVファイルとコメントは無し。
	 * (画面の初期値。サーバーモードは workbook と comment を引数で上書きする)
	 */
	public static TbcpCondition createCondition() {
		TbcpCondition condition = new TbcpCondition();
		condition.workbook = true;
		condition.csv = false;
		condition.comment = false;
		condition.fileOpen = true;
		return condition;
	}
}
