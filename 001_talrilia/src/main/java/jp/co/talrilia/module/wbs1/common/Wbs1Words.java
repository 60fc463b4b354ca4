/*
 * Holds the member site's screen words in English or Japanese, and its field names, including the
 * Japanese ones, are used as they stand. The English text comes from the field initializers.
 * getInstance returns one shared English object, or a Japanese object that is built once and
 * rewritten by setJapanese, depending on the language BcLocaleUtil reports when it is called.
 */
package jp.co.talrilia.module.wbs1.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * 会員サイト（wbs1）の画面の単語. 英語はフィールドの初期値、日本語は setJapanese() で置き換える.
 */
public class Wbs1Words extends BcAbstractWords implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Wbs1Words en = new Wbs1Words();

	private static Wbs1Words ja = null;

	private Wbs1Words() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * JVM のロケールの言語の単語を返す（日本語以外は英語）.
	 *
	 * @return 単語
	 */
	public static synchronized Wbs1Words getInstance() {
		// Because getInstance is synchronized, the null check and the creation of ja happen only
		// once, even when several threads call it together.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(BcLocaleUtil.getIso639().code)) {
			if (ja == null) {
				ja = new Wbs1Words();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	public String profileList = "Profile list";
	public String messageList = "Message list";
	public String bulletinBoardList = "Bulletin board list";
	public String recruitmentList = "Recruitment list";
	public String shopList = "Shop list";
	public String プロフィール検索 = "Profile search";
	public String 受信メッセージ = "Received messages";
	public String 送信メッセージ = "Sent messages";
	public String 判定状態 = "Judgement status";
	public String 業態 = "Business type";
	public String 職種 = "Job type";
	public String ログイン = "Sign in";
	public String ログアウト = "Sign out";
	public String ログインIDかパスワードが違います = "The login ID or the password is wrong.";

	/** 日本語にする */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		profileList = "プロフィール一覧";
		messageList = "メッセージ一覧";
		bulletinBoardList = "掲示板一覧";
		recruitmentList = "採用一覧";
		shopList = "店舗一覧";
		プロフィール検索 = "プロフィール検索";
		受信メッセージ = "受信メッセージ";
		送信メッセージ = "送信メッセージ";
		判定状態 = "判定状態";
		業態 = "業態";
		職種 = "職種";
		ログイン = "ログイン";
		ログアウト = "ログアウト";
		// The Japanese sign-in error also names the mail address as the login ID, which the
		// English text does not.
		ログインIDかパスワードが違います = "ログインID（メールアドレス）かパスワードが違います。";
	}
}
