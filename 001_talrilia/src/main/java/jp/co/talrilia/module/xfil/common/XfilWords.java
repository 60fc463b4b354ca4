/*
 * UI labels of the filer, held as public fields whose initial values are English; setJapanese
 * overwrites each of them with Japanese text on the instance it is called on. getInstance(String)
 * returns an English instance built when the class loads, or a Japanese one built on the first
 * request for Japanese and reused after that. getInstance() chooses by the JVM locale. The two
 * plain flags must be initialized before the word packs, since field initializers run in
 * declaration order.
 */
package jp.co.talrilia.module.xfil.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWordPack;

/**
 * ムービー/ドキュメントファイラ (xfil) の単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class XfilWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語 (クラスの読み込み時に作る)
	private static final XfilWords en = new XfilWords();
	// 日本語 (最初の要求で作る)
	private static volatile XfilWords ja = null;

	private XfilWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static XfilWords getInstance(String langageCode) {
		// Compared ignoring case; null or any other code falls through to the English instance.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			if (ja == null) {
				// The Japanese instance is fully translated before being stored in the volatile
				// field, so a reader never gets one that is half English.
				XfilWords words = new XfilWords();
				words.setJapanese();
				ja = words;
			}
			return ja;
		}
		return en;
	}

	/** JVMのロケールに合った単語 */
	public static XfilWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	// BcWordPack の初期化より前に置く (宣言順に初期化される)
	boolean lineBreak = true;
	/**
	 * False here, so the English packs keep a space between their parts.
	 */
	boolean connectWord = false;

	/**
	 * Each pack holds a label in two parts, e.g. "Index" and "list", with the line-break and
	 * joining flags read from the fields above.
	 */
	public BcWordPack indexList = new BcWordPack(lineBreak, connectWord, "Index", "list");
	public BcWordPack displayItemsPerPage = new BcWordPack(lineBreak, connectWord, "Items", "per page");
	public BcWordPack fileHandlerConfigList = new BcWordPack(lineBreak, connectWord, "File handler", "settings");
	public BcWordPack fileHandlerSelection = new BcWordPack(lineBreak, connectWord, "File handler", "selection");

	public String appName = "Movie/Doc Filer";
	public String crawl = "Crawl";
	public String fileHandleConfig = "File handle settings";
	public String fileHandlerConfig = "File handler settings";
	public String Creating_segment_file = "Creating the segment files...";
	public String The_segment_file_could_not_be_created = "The segment files could not be created.";
	public String Drop_folders_here_to_crawl = "Drop files or folders here to add them to the index.";
	public String crawlQueued = "Queued for the index";
	public String name = "Name";
	public String keyword = "Keyword";
	public String registrationPeriod = "Registered";
	public String resolution = "Capture size";
	public String interval = "Interval (sec)";
	public String headMargin = "Head margin (sec)";
	public String tailMargin = "Tail margin (sec)";
	public String capturingCountMax = "Max captures";
	public String elapsedTime = "Elapsed time";
	public String fileTree = "File tree";
	public String indexGroup = "Index group";
	public String crawler = "Crawler";
	public String missingOnly = "Missing files only";
	public String registrationDateTime = "Registered at";
	public String displayResolution = "Resolution";
	public String fileAttribute = "File attributes";

	/**
	 * Changes the instance in place; getInstance calls it only on a newly built instance before
	 * storing it.
	 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		// 日本語の単語は空白なしでつなぐ
		boolean connectWord = true;

		// The packs are replaced with new objects rather than changed.
		indexList = new BcWordPack(lineBreak, connectWord, "インデックス", "一覧");
		displayItemsPerPage = new BcWordPack(lineBreak, connectWord, "表示", "件数");
		fileHandlerConfigList = new BcWordPack(lineBreak, connectWord, "ファイルハンドラ", "設定一覧");
		fileHandlerSelection = new BcWordPack(lineBreak, connectWord, "ファイルハンドラ", "選択");

		appName = "ムービー/ドキュメントファイラ";
		crawl = "クロール";
		fileHandleConfig = "ファイルハンドル設定";
		fileHandlerConfig = "ファイルハンドラ設定";
		Creating_segment_file = "セグメントファイルを作成中です...";
		The_segment_file_could_not_be_created = "セグメントファイルを作成できませんでした。";
		Drop_folders_here_to_crawl = "ファイルやフォルダをここへドロップするとインデックスに登録します。";
		crawlQueued = "インデックスへの登録を受け付けました";
		name = "名前";
		keyword = "キーワード";
		registrationPeriod = "登録日";
		resolution = "キャプチャサイズ";
		interval = "間隔 (秒)";
		headMargin = "先頭の余白 (秒)";
		tailMargin = "末尾の余白 (秒)";
		capturingCountMax = "最大キャプチャ数";
		elapsedTime = "経過時間";
		fileTree = "ファイルツリー";
		indexGroup = "インデックスグループ";
		crawler = "クローラ";
		missingOnly = "存在しないファイルのみ";
		registrationDateTime = "登録日時";
		displayResolution = "解像度";
		fileAttribute = "ファイル属性";
	}
}
