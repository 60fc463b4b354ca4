package jp.co.talrilia.module.wbfw.server;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * <b>メールオーセンティケーター</b><br>
 * 
 */
public class XdtsMailAuthenticator extends Authenticator
{
	/** オーセンティケーター */
	PasswordAuthentication passwordAuthentication;

	/**
	 * コンストラクタ
	 *
	 * @param userName ユーザ名
	 * @param password パスワード
	 * @throws Exception 例外
	*/
	public XdtsMailAuthenticator(String userName, String password) throws Exception
	{
		// The credentials are built once here and returned unchanged every time the mail session
		// asks for them.
		passwordAuthentication = new PasswordAuthentication(userName, password);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return passwordAuthentication;
	}
}
