/*
 * Holds every UI message and word as a public field, with English in the field initializers and
 * Japanese written over them by setJapanese. getInstance hands out one shared English instance,
 * created at class load, and one Japanese instance, created and translated on first request; any
 * other language code gets English. Message fields hold {0}-style templates that the
 * $_does_not_exists and $_exists methods pass to BcMessageCreator. BcWordPack fields keep
 * multi-word headings split so they can break per word.
 */
package jp.co.talrilia.base.util;

import java.io.Serializable;

/**
 * 基本の単語。英語はフィールドの初期値、日本語は setJapanese() で置き換える。
 * 名前の $ はメッセージの埋め込み位置で、値では {0}, {1} ... と書き BcMessageCreator が埋める
 * （String.format で使われる Do_you_want_to_delete_the_$ だけは %s）。
 */
public class BcWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語用
	private static final BcWords en = new BcWords();
	// 日本語用（最初の日本語の要求で作る）
	private static BcWords ja = null;

	private BcWords() {
		// Constructor bodies run after all field initializers, so every English default is already
		// set when setIso639 is called.
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * 言語コードの単語を返す。大文字小文字は区別せず、日本語以外（null を含む）は英語。
	 *
	 * @param langageCode BcISO.ISO_639 の言語コード
	 * @return 単語
	 */
	public static synchronized BcWords getInstance(String langageCode) {
		// English is the default; any code other than Japanese falls through to it, including
		// null, since equalsIgnoreCase returns false for null.
		BcWords words = en;
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// The lazy creation runs under the method's lock, so concurrent first calls build and
			// translate only one Japanese instance.
			if (ja == null) {
				ja = new BcWords();
				ja.setJapanese();
			}
			// Both instances are shared by all callers, so assigning one of the public fields
			// changes it for every later getInstance of that language.
			words = ja;
		}
		return words;
	}

	/**
	 * JVM のロケールの言語（BcLocaleUtil.getIso639()）の単語を返す。
	 *
	 * @return 単語
	 */
	public static BcWords getInstance() {
		// The locale is read on each call, so the language follows what BcLocaleUtil.getIso639()
		// reports at call time.
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	// 初期化子は宣言順に動くので、lineBreak と connectWord は BcWordPack のフィールドより上に置く。
	boolean lineBreak = true;
	/**
	 * With lineBreak true, every pack built by the field initializers breaks per word in HTML;
	 * connectWord false joins English words with a space.
	 */
	boolean connectWord = false;

	// メッセージ（{0} に値を埋める）
	public String $_does_not_exists = "{0} does not exist.";
	public String $_exists = "{0} already exists.";
	public String $_is_required = "{0} is required.";
	/** {0} は最小の選択数、{1} は選択肢の名前 */
	public String select_$_or_more_$ = "Select {0} or more of {1}.";
	/** String.format で名前を埋める */
	public String Do_you_want_to_delete_the_$ = "Do you want to delete %s?";
	public String Do_you_want_to_delete = "Do you want to delete?";
	public String Changed_language = "The language has been changed.";
	public String It_takes_effect_after_restarting_the_system = "It takes effect after restarting the system.";
	public String Your_session_has_expired = "Your session has expired.";

	// 単語
	/** 指定なし（コンボボックスの短い表示） */
	public String NS = "N/S";
	public String add = "Add";
	public String addRow = "Add row";
	public String agreement = "Agree";
	public String alias = "Alias";
	public String cancel = "Cancel";
	public String clone = "Clone";
	public String close = "Close";
	public String columnName = "Column name";
	public String completion = "Done";
	public String condition = "Condition";
	public String confirmation = "Confirmation";
	public String about = "About";
	public String connect = "Connect";
	public String console = "Console";
	public String dateTime = "Date time";
	public String delete = "Delete";
	public String deleteRow = "Delete row";
	public String destination = "Destination";
	public String display = "Display";
	public String edit = "Edit";
	public String error = "Error";
	public String exception = "Exception";
	public String exit = "Exit";
	public String execute = "Execute";
	public String file = "File";
	public String group = "Group";
	public String hidden = "Hidden";
	public String information = "Information";
	public String language = "Language";
	public String licenseAgreement = "License agreement";
	public String logicalName = "Logical name";
	public String menu = "Menu";
	public String notApplicable = "Not applicable";
	public String notSpecified = "Not specified";
	public String note = "Note";
	public String nullable = "Nullable";
	public String ok = "OK";
	public String open = "Open";
	public String options = "Options";
	public String output = "Output";
	public String parameter = "Parameter";
	public String password = "Password";
	public String passwordExpirationDate = "Password expiration date";
	public String permission = "Permission";
	public String physicalName = "Physical name";
	public String port = "Port";
	public String refresh = "Refresh";
	public String refusal = "Disagree";
	public String search = "Search";
	public String searching = "Searching...";
	public String selection = "Select";
	public String siteName = "Site name";
	public String size = "Size";
	public String start = "Start";
	public String stop = "Stop";
	public String table = "Table";
	public String tableName = "Table name";
	public String url = "URL";
	public String user = "User";
	public String userName = "User name";
	public String value = "Value";
	public String view = "View";
	public String warning = "Warning";
	public String window = "Window";

	// 見出しなどで単語ごとに改行する語
	public BcWordPack decimalDigit = new BcWordPack(lineBreak, connectWord, "Decimal", "digits");
	public BcWordPack displayOrder = new BcWordPack(lineBreak, connectWord, "Display", "order");
	public BcWordPack extractionCondition = new BcWordPack(lineBreak, connectWord, "Extraction", "condition");
	public BcWordPack fileExtension = new BcWordPack(lineBreak, connectWord, "File", "extension");
	public BcWordPack fileSize = new BcWordPack(lineBreak, connectWord, "File", "size");
	public BcWordPack hostName = new BcWordPack(lineBreak, connectWord, "Host", "name");
	public BcWordPack numberOfRows = new BcWordPack(lineBreak, connectWord, "Number", "of", "rows");
	public BcWordPack ordinalPosition = new BcWordPack(lineBreak, connectWord, "Ordinal", "position");
	public BcWordPack sessionTimeout = new BcWordPack(lineBreak, connectWord, "Session", "timeout");

	/**
	 * name が存在しないというメッセージ。
	 *
	 * @param name 対象
	 * @return メッセージ
	 */
	public String $_does_not_exists(String name) {
		// A method may share the field's name in Java; it binds whichever template this instance
		// holds, English or Japanese, with name as the argument.
		return BcMessageCreator.getInstance().bindMessage($_does_not_exists, name);
	}

	/**
	 * name が既に存在するというメッセージ。
	 *
	 * @param name 対象
	 * @return メッセージ
	 */
	public String $_exists(String name) {
		// Works like $_does_not_exists(String), using the "already exists" template instead.
		return BcMessageCreator.getInstance().bindMessage($_exists, name);
	}

	/**
	 * Japanese
	 */
	public void setJapanese() {
		// Overwrites the message and word fields of the instance it is called on, including the
		// shared English instance if called there. getInstance calls it once on the new Japanese
		// instance.
		setIso639(BcISO.ISO_639.Japanese);
		// フィールドを隠すローカル変数。日本語の語は単語を空白なしでつなぐ。
		boolean connectWord = true;

		$_does_not_exists = "{0}は存在しません。";
		$_exists = "{0}は既に存在します。";
		$_is_required = "{0}は必須です。";
		// Japanese word order puts {1} before {0}, but the index numbers keep callers' argument
		// order the same as in the English template.
		select_$_or_more_$ = "{1}を{0}つ以上選択してください。";
		// Keeps %s rather than {0} because this message is filled by String.format.
		Do_you_want_to_delete_the_$ = "%sを削除しますか？";
		Do_you_want_to_delete = "削除しますか？";
		Changed_language = "言語を変更しました。";
		It_takes_effect_after_restarting_the_system = "システムの再起動後に有効になります。";
		Your_session_has_expired = "セッションの有効期限が切れました。";

		NS = "指定なし";
		add = "追加";
		addRow = "行追加";
		agreement = "同意する";
		alias = "別名";
		cancel = "キャンセル";
		clone = "複製";
		close = "閉じる";
		columnName = "列名";
		completion = "完了";
		condition = "条件";
		confirmation = "確認";
		about = "バージョン情報";
		connect = "接続";
		console = "コンソール";
		dateTime = "日時";
		delete = "削除";
		deleteRow = "行削除";
		destination = "出力先";
		display = "表示";
		edit = "編集";
		error = "エラー";
		exception = "例外";
		exit = "終了";
		execute = "実行";
		file = "ファイル";
		group = "グループ";
		hidden = "非表示";
		information = "情報";
		language = "言語";
		licenseAgreement = "使用許諾契約";
		logicalName = "論理名";
		menu = "メニュー";
		notApplicable = "対象外";
		notSpecified = "指定なし";
		note = "備考";
		nullable = "NULL可";
		ok = "OK";
		open = "開く";
		options = "オプション";
		output = "出力";
		parameter = "パラメータ";
		password = "パスワード";
		passwordExpirationDate = "パスワード有効期限";
		permission = "権限";
		physicalName = "物理名";
		port = "ポート";
		refresh = "最新の情報に更新";
		refusal = "同意しない";
		search = "検索";
		searching = "検索中...";
		selection = "選択";
		siteName = "サイト名";
		size = "サイズ";
		start = "開始";
		stop = "停止";
		table = "テーブル";
		tableName = "テーブル名";
		url = "URL";
		user = "ユーザー";
		userName = "ユーザー名";
		value = "値";
		view = "ビュー";
		warning = "警告";
		window = "ウィンドウ";

		// These packs read the field lineBreak (true) and the local connectWord (true). For
		// example, toPlain gives "小数桁数" and toHtml gives "小数<br>桁数".
		decimalDigit = new BcWordPack(lineBreak, connectWord, "小数", "桁数");
		displayOrder = new BcWordPack(lineBreak, connectWord, "表示", "順");
		extractionCondition = new BcWordPack(lineBreak, connectWord, "抽出", "条件");
		fileExtension = new BcWordPack(lineBreak, connectWord, "ファイル", "拡張子");
		fileSize = new BcWordPack(lineBreak, connectWord, "ファイル", "サイズ");
		hostName = new BcWordPack(lineBreak, connectWord, "ホスト", "名");
		// This pack has a single word, so toHtml gives "行数" with no <br>.
		numberOfRows = new BcWordPack(lineBreak, connectWord, "行数");
		ordinalPosition = new BcWordPack(lineBreak, connectWord, "列", "番号");
		sessionTimeout = new BcWordPack(lineBreak, connectWord, "セッション", "タイムアウト");
	}
}
