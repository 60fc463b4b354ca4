/*
 * Supplies UI word sets in two languages. The English set is built once during class
 * initialisation. The Japanese set is built on first request, under a lock on the class, by
 * creating an English-initialised instance and overwriting its localised fields with setJapanese.
 * Callers pick a set by ISO 639 code or by the JVM locale, and every code other than Japanese gets
 * the English set.
 */
package jp.co.talrilia.module.xsys.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWordPack;

@SuppressWarnings("javadoc")
public class XsysWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = -1074385283892321422L;

	// 英語用
	private static final XsysWords en = new XsysWords();
	// 日本語用
	private static XsysWords ja;
	private XsysWords() {
		setIso639(BcISO.ISO_639.English);
	}
	public static XsysWords getInstance(String langageCode) {
		XsysWords words = en;
		// The comparison ignores case, and a null code fails it, so null falls back to English.
		if(BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// 言語コードが日本語なら、日本語の単語をセットする
			synchronized (XsysWords.class) {
				if(ja == null) {
					XsysWords japanese = new XsysWords();
					japanese.setJapanese();
					ja = japanese;
				}
				words = ja;
			}
		}
		return words;
	}
	/**
	 * JVMのロケールに合った XsysWords を返します。
	 * @return 単語
	 */
	public static XsysWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	/**
	 * These two must stay declared above the word packs: instance initialisers run in source
	 * order, and if moved below they would still hold their false defaults when the packs are
	 * built.
	 */
	boolean lineBreak = true;
	boolean connectWord = false;
	
	public String about = "About";
	/**
	 * The English packs are built with connectWord false; the Japanese packs in setJapanese pass
	 * true.
	 */
	public BcWordPack privacyPolicy = new BcWordPack(lineBreak, connectWord, "Privacy", "Policy");
	public BcWordPack termsOfService = new BcWordPack(lineBreak, connectWord, "Terms", "of", "Service");
	/**
	 * The Japanese-named fields keep the same text in both sets, because setJapanese does not
	 * reassign them.
	 */
	public String パスワード = "パスワード";
	public String パスワード再設定 = "パスワード再設定";
	public String パスワード変更 = "パスワード変更";
	public String パスワード確認が異なります = "パスワード（確認）が異なります。";
	public String パスワードの変更が完了しました = "パスワードの変更が完了しました。";
	public String 認証キー = "認証キー";
	public String 認証キーを送信 = "認証キーを送信";
	public String メールアドレス = "メールアドレス";
	public String メールアドレス変更 = "メールアドレス変更";
	public String 現在のメールアドレス = "現在のメールアドレス";
	public String 新しいメールアドレス = "新しいメールアドレス";
	public String 新しいメールアドレスに認証番号を送信します = "新しいメールアドレスに認証番号を送信します。";
	public String 新しいメールアドレスに送信された認証番号を入力してください = "新しいメールアドレスに送信された認証番号を入力してください。";
	public String メールアドレスの変更が完了しました = "メールアドレスの変更が完了しました。";
	public String メールアドレスが正しくない様です = "メールアドレスが正しくない様です。";
	public String ご登録されているメールアドレスに認証キーを送信します = "ご登録されているメールアドレスに認証キーを送信します。";
	public String ご登録の無いメールアドレスです = "ご登録の無いメールアドレスです。";
	public String 現在と同じメールアドレスです = "現在と同じメールアドレスです。";
	public String 認証キーが正しくありません = "認証キーが正しくありません。";
	public String メールアドレスをお忘れの場合はお手数ですがヘルプデスクにお問い合わせください = "メールアドレスをお忘れの場合はお手数ですがヘルプデスクにお問い合わせください。";
	public String ログイン画面に戻る = "ログイン画面に戻る";
	public String Home = "Home";
	public String マイページ = "マイページ";
	public String アカウント = "アカウント";
	public String アカウント管理 = "アカウント管理";
	public String マイページに戻る = "マイページに戻る";
	public String _0_を削除してよろしいですか = "{0}を削除してよろしいですか？";
	public String 無料会員登録 = "無料会員登録";
	public String 会員仮登録 = "会員（仮）登録";
	public String 会員仮登録のご確認 = "会員（仮）登録のご確認";
	public String 仮登録実行 = "仮登録実行";
	public String 会員登録 = "会員登録";
	public String 個人基本情報 = "個人基本情報";
	public String 住所 = "住所";
	public String シフト登録 = "シフト登録";
	public String 未定 = "未定";
	public String プロフィール = "プロフィール";
	public String ニックネーム = "ニックネーム";
	public String ファイルをアップロード = "ファイルをアップロード";
	public String 管理者ページ = "管理者ページ";
	public String 勤怠管理 = "勤怠管理";
	public String 勤務先 = "勤務先";
	public String スタッフ名 = "スタッフ名";
	public String クーポン = "クーポン";
	public String メール配信 = "メール配信";
	public String 顧客リスト = "顧客リスト";
	public String 顧客メールアドレス登録 = "顧客メールアドレス登録";
	public String 求人情報 = "求人情報";
	public String 求人に応募 = "求人に応募";
	public String 本人確認 = "本人確認";
	public String 本人確認書類 = "本人確認書類";
	


	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		String langageCode = getIso639().code;
		
		// This local flag shadows the field, so only the packs created below get true while the
		// field itself stays false.
		boolean connectWord = true;

		about = "運営組織";
		privacyPolicy = new BcWordPack(lineBreak, connectWord, "プライバシー", "ポリシー");
		termsOfService = new BcWordPack(lineBreak, connectWord, "利用規約");
	}
}
