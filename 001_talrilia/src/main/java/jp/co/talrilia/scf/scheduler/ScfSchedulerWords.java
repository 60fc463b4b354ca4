/*
 * Localized words for the scheduler. The English instance is built when the class loads, and the
 * Japanese instance on the first request made under a Japanese ISO 639 locale. getInstance checks
 * the locale on every call, so a locale change switches which instance it returns.
 */
package jp.co.talrilia.scf.scheduler;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * スケジューラの単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class ScfSchedulerWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語用
	private static final ScfSchedulerWords en = new ScfSchedulerWords();
	// 日本語用
	private static ScfSchedulerWords ja;

	private ScfSchedulerWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/** JVMのロケールに合った単語 (日本語以外は英語) */
	public static synchronized ScfSchedulerWords getInstance() {
		// The comparison ignores case, so both "JA" and "ja" select the Japanese words.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(BcLocaleUtil.getIso639().code)) {
			if (ja == null) {
				ja = new ScfSchedulerWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	public String trigger = "Trigger";

	/** 日本語に置き換える */
	protected void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		trigger = "トリガー";
	}
}
