package jp.co.talrilia.module.xdts.wcb;

import java.util.List;
import java.util.UUID;

import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xweb.common.HtmlTableModelForResultSet;

/**
 * 検索画面のチケット. 一つの検索画面（トークン）の条件と検索結果を持つ.
 */
class WhcTicket {

	/** チケットID（作るたびに別の値） */
	public String id = UUID.randomUUID().toString();

	/** 検索するデータソース（プロファイル）のID */
	public int profileId;

	/** 検索する SQL（SQL のとき） */
	public XdtsCustomSql customSql;

	/** 抽出条件（テーブルと抽出条件のとき） */
	public XdtsExtractionCondition extractionCondition;

	/** 画面の入力項目 */
	public List<XdtsControlUnit> controlUnitList;

	/** 検索結果 */
	public HtmlTableModelForResultSet htmlTableModel;
}
