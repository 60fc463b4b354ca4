/*
 * Holds the display labels for person fields as public strings, English by default and Japanese on
 * request. getInstance hands out one shared English instance built at class load, and one Japanese
 * instance built on the first Japanese request. setJapanese rewrites the labels of the instance it
 * is called on, and toSexNameByCode reads whichever labels that instance holds.
 */
package jp.co.talrilia.person.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * 人物の項目名の単語.
 */
public class PsnPersonWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 英語(既定). */
	private static final PsnPersonWords en = new PsnPersonWords();

	/** 日本語(最初の要求で作成). */
	private static PsnPersonWords ja = null;

	private PsnPersonWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * 言語のインスタンスを取得します.
	 *
	 * @param langageCode BcISO.ISO_639.Japanese.code またはその他の言語コード
	 * @return インスタンス
	 */
	public static synchronized PsnPersonWords getInstance(String langageCode) {
		// equalsIgnoreCase ignores case, and a null code gives false, so null falls to English.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// The synchronized method makes the null check and the creation one step, so
			// concurrent first calls still build a single Japanese instance.
			if (ja == null) {
				ja = new PsnPersonWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/**
	 * 既定のロケールの言語のインスタンスを取得します.
	 *
	 * @return インスタンス
	 */
	public static PsnPersonWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	/**
	 * These initializers run before the constructor body, so each new instance starts with English
	 * labels until setJapanese replaces them.
	 */
	public String fullName = "Full name";
	public String fullNameKana = "Full name (phonetic)";
	public String birthday = "Date of birth";
	public String sex = "Sex";
	public String sexNotKnown = "Not known";
	public String male = "Male";
	public String female = "Female";
	public String sexNotApplicable = "Not applicable";

	/**
	 * 日本語にします.
	 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		fullName = "氏名";
		fullNameKana = "フリガナ";
		birthday = "生年月日";
		sex = "性別";
		sexNotKnown = "不明";
		male = "男性";
		female = "女性";
		sexNotApplicable = "適用不能";
	}

	/**
	 * 性別コード(ISO/IEC 5218: 0 不明、1 男性、2 女性、9 適用不能)の名前を返します.
	 *
	 * @param sexCode 性別コード
	 * @return 名前、その他のコードは null
	 */
	public String toSexNameByCode(int sexCode) {
		// Any other code, such as 3 or -1, reaches default and gives null, so callers must handle
		// a missing label.
		switch (sexCode) {
		case 0:
			return sexNotKnown;
		case 1:
			return male;
		case 2:
			return female;
		case 9:
			return sexNotApplicable;
		default:
			return null;
		}
	}
}
