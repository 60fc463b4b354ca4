package jp.co.talrilia.module.xdts.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWordPack;

/**
 * DB Tool (xdts) の単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class XdtsWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語 (クラスの読み込み時に作る)
	private static final XdtsWords en = new XdtsWords();
	// 日本語 (最初の要求で作る)
	private static XdtsWords ja = null;

	private XdtsWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static XdtsWords getInstance(String langageCode) {
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			if (ja == null) {
				ja = new XdtsWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/** JVMのロケールに合った単語 */
	public static XdtsWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	// BcWordPack の初期化より前に置く (宣言順に初期化される)
	boolean lineBreak = true;
	boolean connectWord = false;

	public BcWordPack dataSourceId = new BcWordPack(lineBreak, connectWord, "Data source", "ID");
	public BcWordPack dataSourceName = new BcWordPack(lineBreak, connectWord, "Data source", "name");
	public BcWordPack Number_of_connections = new BcWordPack(lineBreak, connectWord, "Number of", "connections");
	public BcWordPack resultTimeout = new BcWordPack(lineBreak, connectWord, "Result", "timeout");
	public BcWordPack compareSchemas = new BcWordPack(lineBreak, connectWord, "Compare", "schemas");
	public BcWordPack controlSettings = new BcWordPack(lineBreak, connectWord, "Control", "settings");

	public String dataSourceList = "Data source list";
	public String dataSourceDetailList = "Data source list (details)";
	public String product = "Product";
	public String timerName = "Timer name";
	public String scriptExecutionPane = "Script execution";
	public String Delete_existing_data = "Delete existing data";
	public String Not_copied_because_the_number_of_columns_is_zero = "Not copied because the number of columns is zero.";
	public String Result_has_expired = "The result has expired.";
	public String 出現頻度上位 = "出現頻度上位";
	public String 出現頻度下位 = "出現頻度下位";
	public String ステートメントが検出でません = "ステートメントが検出できません。";
	public String ステートメントが複数です = "ステートメントが複数です。";

	/** 日本語 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		// 日本語の単語は空白なしでつなぐ
		boolean connectWord = true;

		dataSourceId = new BcWordPack(lineBreak, connectWord, "データソース", "ID");
		dataSourceName = new BcWordPack(lineBreak, connectWord, "データソース", "名");
		Number_of_connections = new BcWordPack(lineBreak, connectWord, "接続", "回数");
		resultTimeout = new BcWordPack(lineBreak, connectWord, "結果の", "有効時間");
		compareSchemas = new BcWordPack(lineBreak, connectWord, "スキーマ", "比較");
		controlSettings = new BcWordPack(lineBreak, connectWord, "コントロール", "設定");

		dataSourceList = "データソース一覧";
		dataSourceDetailList = "データソース一覧（詳細）";
		product = "製品";
		timerName = "タイマー名";
		scriptExecutionPane = "スクリプト実行";
		Delete_existing_data = "既存データを削除";
		Not_copied_because_the_number_of_columns_is_zero = "カラム数が0のためコピーしませんでした。";
		Result_has_expired = "結果の有効期限が切れました。";
	}
}
