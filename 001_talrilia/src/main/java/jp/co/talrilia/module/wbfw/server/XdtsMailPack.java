package jp.co.talrilia.module.wbfw.server;

import java.io.Serializable;
import java.util.Properties;

import jp.co.talrilia.etc.model.EtcMail;

/**
 * <b>メールパックデータ</b><br>
 *
 */
public class XdtsMailPack implements Serializable
{
	/** プロパティ */
	public Properties smptProps;

	/** ユーザーID */
	public String userName;

	/** パスワード */
	public String password;

	/** メール情報 */
	public EtcMail mail;
}
