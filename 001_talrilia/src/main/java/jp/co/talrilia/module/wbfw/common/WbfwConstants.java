package jp.co.talrilia.module.wbfw.common;

/**
 * Web フレームワークの定数.
 */
public class WbfwConstants {

	/** 設定ディレクトリ（AfbApplication.toReal が展開する） */
	private static final String DIR_config = "${CONFIG_DIR}";

	/** Web サーバの設定ファイル（sessionTimeout, sessionValidationInterval, closureCompile） */
	public static final String FP_web_server_xml = DIR_config + "web_server.xml";

	/** メール配信の設定ファイル（enabled） */
	public static final String FP_mail_delivery_xml = DIR_config + "mail_delivery.xml";

	/** サイトごとの設定（*.yml）のディレクトリ */
	public static final String DIR_siteConfig = DIR_config + "site/";

	/** WCB の主メソッドの名前の接尾辞（"クラス名" + これ で WbxxCmcManager の名前になる） */
	public static final String wcbInvokeMethod = ".primaryMethod";

	/** 編集モードの URL パラメータ名 */
	public static final String HMMV_edit = "edit";

	/** 端末の種類 */
	public enum TerminalType {
		PC,
		Smartphone,
		Tablet,
		CellularPhone,
	}

	/** Cookie の名前 */
	public enum CookieName {
		/** セッションID */
		sessionId,
	}

	/** 要求の属性のキー */
	public enum RequestAttributeKey {
		/** 見つからなかったことの印 */
		notFound,
		/** 処理中に起きた例外 */
		throwable,
	}

	/** 暗号化した URL パラメータ */
	public enum UrlParam1 {
		/** 暗号文を入れるパラメータ */
		param,
	}

	private WbfwConstants() {
	}
}
