package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * ファイラの検索・処理の条件: 一覧の絞り込み (キーワード、登録期間) と、ドロップしたファイルの登録先。
 */
public class XfilAnalysisCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/** キーワード (名前と備考に含まれるもの、空なら条件なし) */
	public String keyword;

	/** 登録期間の始め (この日を含む、null は条件なし) */
	public Calendar registrationFrom;

	/** 登録期間の終わり (この日を含む、null は条件なし) */
	public Calendar registrationTo;

	/** 登録先のインデックスグループID */
	public long indexGroupId = 1;

	/** 登録に使うファイルハンドル設定ID (0 以下は既定の設定) */
	public long fileHandleConfigId = -1;
}
