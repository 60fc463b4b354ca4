package jp.co.talrilia.web.server;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import jp.co.talrilia.rmi.common.RmiMethodContext;

/**
 * サイトコンテキスト.
 * <p>
 * 1 つの Web サイトの設定（ホームパス、リソースの置き場、テーマ、セッションの寿命、メールの送信者、
 * サーブレットパスと呼び出し先の対応）を持つ。RMI で画面とサーバの間を渡り、複製もされるので直列化できる。
 */
public class WbsSiteContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** サイトID */
	public int siteId;

	/** サイトのデータソース名（名前の無いサイト、例えば DB ツールの Web サーバはプログラム自身のデータベース） */
	public String dataSourceName = "main";

	/** サイト名 */
	public String siteName;

	/** キャッチフレーズ */
	public String catchphrase;

	/** 著作権表示 */
	public String copyright;

	/** "/" で転送する先のパス */
	public String homePath;

	/** テーマ名（theme/&lt;theme&gt;.css を生成する） */
	public String theme;

	/** セッションの最大非アクセス時間（秒）。0 以下は期限なし */
	public int sessionTimeout;

	/** セッションの期限切れを調べる間隔（秒） */
	public int sessionValidationInterval;

	/** リソースを探すディレクトリ（先のものが優先） */
	public List<File> resourceDirList = new ArrayList<File>();

	/** サイトのプロパティ（値が null のキーも持つ: 保存されていない設定） */
	public Map<String, String> propertyMap = Collections.synchronizedMap(new HashMap<String, String>());

	/** サーブレットパス → 呼び出し先 */
	public Map<String, RmiMethodContext> servletPathMap = new ConcurrentHashMap<String, RmiMethodContext>();

	/** SMTP の設定（mail.smtp.*） */
	public Properties smptProperties;

	/** 送信者アカウントのユーザー名 */
	public String mailSenderUserName;

	/** 送信者アカウントのパスワード */
	public String mailSenderPassword;

	/** 送信者のアドレス */
	public String mailSenderAddress;

	/** 送信者の表示名 */
	public String mailSenderPersonal;

	/** Web マスターの宛先 */
	public String mailDestination;

	/** 件名の接頭辞 */
	public String mailSubjectPrefix;

	/**
	 * @return サイトのデータソース名
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * リクエストの URL の基底（"http://host:port/context"）を返す.
	 *
	 * @param httpReq リクエスト
	 * @return URL の基底（末尾の "/" なし）
	 */
	public String getUrlBase(HttpServletRequest httpReq) {
		StringBuilder sb = new StringBuilder();
		sb.append(httpReq.getScheme()).append("://").append(httpReq.getServerName());
		int port = httpReq.getServerPort();
		boolean defaultPort = ("http".equalsIgnoreCase(httpReq.getScheme()) && port == 80)
				|| ("https".equalsIgnoreCase(httpReq.getScheme()) && port == 443);
		if (port > 0 && !defaultPort) {
			sb.append(':').append(port);
		}
		sb.append(httpReq.getContextPath());
		return sb.toString();
	}
}
