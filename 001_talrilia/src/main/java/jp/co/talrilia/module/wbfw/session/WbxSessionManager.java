package jp.co.talrilia.module.wbfw.session;

import javax.servlet.ServletContext;

import jp.co.talrilia.module.wbfw.container.WbfwWcbArgument;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * <b>HTTPセッションマネージャー</b><br>
 * <ul>
 * <li>セッション有効期限切れの検知のためにタイマータスクを使用します。</li>
 * </ul>
 * 
 */
public interface WbxSessionManager
{

	/**
	 * HTTPセッションを生成します。
	 *
	 * @param servletContext サーブレットコンテキスト
	 * @param maxInactiveInterval 有効期間（秒）
	 * @return HTTPセッション
	 */
	WbsHttpSession createSession(ServletContext servletContext, int maxInactiveInterval);

	/**
	 * HTTPセッションを取得します。
	 *
	 * @param sessionId セッションID
	 * @return HTTPセッション
	 */
	WbsHttpSession getSession(String sessionId);

	/**
	 * HTTPセッションを保存します。
	 *
	 * @param wcbArg 引数
	 * @param httpSession HTTPセッション
	 * @throws Exception 例外
	 */
	public void storeSession(WbfwWcbArgument wcbArg, WbsHttpSession httpSession) throws Exception;

	/**
	 * HTTPセッションを削除します。
	 *
	 * @param sessionId セッションID
	 * @throws Exception 例外
	 */
	void removeSession(String sessionId) throws Exception;

	/**
	 * セッション有効期限監視を開始します。
	 *
	 * @throws Exception 例外
	 */
	void startSesionLifeCheck() throws Exception;

	/**
	 * リソースを破棄します。
	 *
	 * @throws Exception 例外
	 */
	void desutuct() throws Exception;
}
