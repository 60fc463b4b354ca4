/*
 * Holds the user-facing words of the DB tool in two shared instances, one English and one
 * Japanese. The field initialisers give the English text. The Japanese instance is built on the
 * first Japanese request by running setJapanese on a fresh English instance. getInstance picks
 * between the two instances by ISO 639 code, and any code other than Japanese gets English.
 * Callers read the public fields directly, so a field that setJapanese does not reassign keeps its
 * initial text in both languages.
 */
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

	/**
	 * Every instance starts as English; only setJapanese switches the language code and the texts.
	 */
	private XdtsWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static synchronized XdtsWords getInstance(String langageCode) {
		// The comparison ignores case, so "JA" also selects Japanese; a null code makes
		// equalsIgnoreCase return false and yields English.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// The method is synchronized, so concurrent first requests build only one Japanese
			// instance; later calls return the same object.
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
		// Uses the JVM default locale's ISO 639 code, so a Japanese locale gets the Japanese words
		// and every other locale gets English.
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	// BcWordPack の初期化より前に置く (宣言順に初期化される)
	boolean lineBreak = true;
	/**
	 * If these two fields were moved below the packs, each pack would be built with both flags at
	 * their default false.
	 */
	boolean connectWord = false;

	/**
	 * Each pack holds two parts plus the two flags above, for example "Data source" and "ID" with
	 * lineBreak true and connectWord false.
	 */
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
	/**
	 * These four strings are never reassigned in setJapanese, so the English instance returns the
	 * same Japanese text.
	 */
	public String 出現頻度上位 = "出現頻度上位";
	public String 出現頻度下位 = "出現頻度下位";
	public String ステートメントが検出でません = "ステートメントが検出できません。";
	public String ステートメントが複数です = "ステートメントが複数です。";
	/** スキーマ比較の違いの項目 (XdtsSchemaRMO) */
	public String item = "Item";
	/** 保存したSQL (XdtsProfileTreeView) */
	public String customSql = "Saved SQL";
	/** 別のデータソースへの写し (XdtsProfileTreeView) */
	public String copyToAnotherDataSource = "Copy to another data source";
	/** 論理名の取込み (XdtsProfilePane) */
	public String importLogicalNames = "Import logical names";
	/** 論理名の書出し (XdtsProfilePane) */
	public String exportLogicalNames = "Export logical names";
	/** SQLの保存 (XdtsProfilePane) */
	public String saveSql = "Save SQL";
	/** 比較の結果 (XdtsSchemaComparePane) */
	public String $_differences = "{0} differences.";
	/** 論理名の取込み (XdtsWordStub) */
	public String $_logical_names_imported = "{0} logical names imported.";
	/** 論理名の書出し (XdtsWordStub) */
	public String $_logical_names_exported = "{0} logical names exported to {1}.";
	/** CSV の取込み (XdtsDataImportWizard) */
	public String dataImport = "Data import";
	/** 取込み先のテーブルを作る (XdtsDataImportWizard) */
	public String createTable = "Create table";

	/** 日本語 */
	public void setJapanese() {
		// Overwrites the fields of this instance in place; it is meant to run once, on the
		// instance built for Japanese.
		setIso639(BcISO.ISO_639.Japanese);
		// 日本語の単語は空白なしでつなぐ
		boolean connectWord = true;

		// The local connectWord shadows the field, so only these Japanese packs get true, while
		// lineBreak still comes from the field (true).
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
		item = "項目";
		customSql = "保存したSQL";
		copyToAnotherDataSource = "別のデータソースへコピー";
		importLogicalNames = "論理名の取込み";
		exportLogicalNames = "論理名の書出し";
		saveSql = "SQLを保存";
		$_differences = "相違は{0}件です。";
		$_logical_names_imported = "論理名を{0}件取り込みました。";
		$_logical_names_exported = "論理名を{0}件 {1} に書き出しました。";
		dataImport = "データの取込み";
		createTable = "テーブルを作成";
	}
}
