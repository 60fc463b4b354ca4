/*
 * Word lists are kept in two cached instances. The English one is built when the class loads, and
 * the Japanese one is built on the first Japanese request and then reused. Any language code other
 * than Japanese, null included, gets the English instance.
 */
package jp.co.talrilia.script;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * スクリプト関係の単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class SrpWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語 (クラスの読み込み時に作る)
	private static final SrpWords en = new SrpWords();
	// 日本語 (最初の要求で作る)
	private static SrpWords ja = null;

	private SrpWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static synchronized SrpWords getInstance(String langageCode) {
		// The code is compared without regard to case; a null code does not match and falls
		// through to English.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			if (ja == null) {
				// Because the method is synchronized, concurrent first callers cannot each build a
				// Japanese instance.
				ja = new SrpWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/** JVMのロケールに合った単語 */
	public static SrpWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	/**
	 * Each constructor sets this field to the English word first, and setJapanese then overwrites
	 * it.
	 */
	public String script = "Script";

	/** 日本語 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		script = "スクリプト";
	}
}
