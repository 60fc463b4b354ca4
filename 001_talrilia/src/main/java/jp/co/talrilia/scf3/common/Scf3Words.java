/*
 * Localized words for scf3. The English instance is built when the class loads, and the Japanese
 * instance on the first request made under a Japanese ISO 639 locale. getInstance checks the
 * locale on every call, so a locale change switches which instance it returns.
 */
package jp.co.talrilia.scf3.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * scf3 (データベースの読込) の単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class Scf3Words extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語用
	private static final Scf3Words en = new Scf3Words();
	// 日本語用
	private static Scf3Words ja;

	private Scf3Words() {
		setIso639(BcISO.ISO_639.English);
	}

	/** JVMのロケールに合った単語 (日本語以外は英語) */
	public static synchronized Scf3Words getInstance() {
		// The comparison ignores case, so both "JA" and "ja" select the Japanese words.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(BcLocaleUtil.getIso639().code)) {
			if (ja == null) {
				ja = new Scf3Words();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/** {0}: オブジェクト */
	public String MSG_オブジェクト_0_はサポート対象外です = "Object {0} is not supported.";

	/** 日本語に置き換える */
	protected void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		MSG_オブジェクト_0_はサポート対象外です = "オブジェクト {0} はサポート対象外です。";
	}
}
