/*
 * Holds the words DataTables shows, one shared instance per language. en is built when the class
 * loads, with the English field defaults. ja is built on the first Japanese request and has
 * setJapanese applied. getInstance returns the same instance on each call for a given language.
 */
package jp.co.talrilia.web.jquery.datatables;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * DataTables の単語。_START_, _END_, _TOTAL_ は DataTables が数に置き換える。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class DataTablesWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語 (クラスの読み込み時に作る)
	private static final DataTablesWords en = new DataTablesWords();
	// 日本語 (最初の要求で作る)
	private static DataTablesWords ja = null;

	private DataTablesWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static synchronized DataTablesWords getInstance(String langageCode) {
		// The code is compared ignoring case, so "JA" also selects Japanese. Null or any other
		// code returns the English instance.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// Creation runs inside the synchronized method, so concurrent first requests build
			// only one Japanese instance.
			if (ja == null) {
				ja = new DataTablesWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/** JVMのロケールに合った単語 */
	public static DataTablesWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	/** 表の下の件数表示 */
	public String Showing_START_to_END_of_TOTAL_results = "Showing _START_ to _END_ of _TOTAL_ results";

	/** 日本語 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		Showing_START_to_END_of_TOTAL_results = "_TOTAL_ 件中 _START_ から _END_ まで表示";
	}
}
