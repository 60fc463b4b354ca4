package jp.co.talrilia.module.wbs1.server;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;

/**
 * Web 画面のサーバ側の共通処理. 画面が読むデータベースのセッションを開く（閉じるのは呼び出し側）.
 */
public class Wbs1ServerUtil {

	private static final Wbs1ServerUtil instance = new Wbs1ServerUtil();

	private Wbs1ServerUtil() {
	}

	public static Wbs1ServerUtil getInstance() {
		return instance;
	}

	/**
	 * DB ツールの設定（プロファイル、カスタム SQL、抽出条件）のデータベース（プログラム自身の "main"）のセッション.
	 *
	 * @param owner 所有者
	 * @return セッション
	 * @throws Exception 例外
	 */
	public DtsSession createSessionDbTool(Object owner) throws Exception {
		return createSessionMain(owner);
	}

	/**
	 * ファイラーの登録情報のデータベース（"main"）のセッション.
	 *
	 * @param owner 所有者
	 * @return セッション
	 * @throws Exception 例外
	 */
	public DtsSession createSessionFiler(Object owner) throws Exception {
		return createSessionMain(owner);
	}

	/**
	 * 画像一覧（xfil_entity）のデータベース（"main"）のセッション.
	 *
	 * @param owner 所有者
	 * @return セッション
	 * @throws Exception 例外
	 */
	public DtsSession createSession_imageeE01(Object owner) throws Exception {
		return createSessionMain(owner);
	}

	private DtsSession createSessionMain(Object owner) throws Exception {
		return DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain().createSession(owner);
	}
}
