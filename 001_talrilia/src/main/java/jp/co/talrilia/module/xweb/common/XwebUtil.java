package jp.co.talrilia.module.xweb.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcLangUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.http.HttpConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.model.Wbs1Access;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.web.XdtsOnlineTableModel;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * Web 画面の共通処理（パス、転送、トークン、マップ）.
 */
public class XwebUtil {

	private static final SecureRandom random = new SecureRandom();

	private XwebUtil() {
	}

	// ------------------------------------------------------------
	// パス
	// ------------------------------------------------------------

	/**
	 * 画面のサーブレットパスを作る. path が null なら "/クラスの単純名.メソッド名"、そうでなければ "/" + path.
	 * <p>
	 * パスは 1 階層なので、画面の中の "./" で始まるリソースの参照はサイトのルートを指す。
	 *
	 * @param wbxPath 画面
	 * @param path パス（null 可）
	 * @return サーブレットパス
	 */
	public static String createPath(WbxPath wbxPath, String path) {
		if (path == null) {
			String className = wbxPath.getClassName();
			String simpleName = className.substring(className.lastIndexOf('.') + 1);
			return "/" + simpleName + "." + wbxPath.getMethodName();
		}
		return path.startsWith("/") ? path : "/" + path;
	}

	/**
	 * 画面の Method 列挙型の全ての定数を、パス → 呼び出し先 としてマップに入れる.
	 *
	 * @param className WbxPath を実装した列挙型のクラス名
	 * @param servletPathMap 登録先
	 * @throws Exception クラスが無い、WbxPath の列挙型でない場合
	 */
	public static void putToMap(String className, Map<String, RmiMethodContext> servletPathMap) throws Exception {
		Class<?> clazz = BcLangUtil.classForName(className);
		Object[] constants = clazz.getEnumConstants();
		if (constants == null || !WbxPath.class.isAssignableFrom(clazz)) {
			throw new Exception("Not a WbxPath enum. className=" + className);
		}
		for (Object constant : constants) {
			WbxPath wbxPath = (WbxPath) constant;
			RmiMethodContext methodContext = new RmiMethodContext();
			methodContext.id = wbxPath.getPath();
			methodContext.className = wbxPath.getClassName();
			methodContext.methodName = wbxPath.getMethodName();
			servletPathMap.put(wbxPath.getPath(), methodContext);
		}
	}

	/**
	 * 画面のコンテキストからのパス（転送に使う）.
	 *
	 * @param wbxPath 画面
	 * @return パス
	 */
	public static String toContextPath(WbxPath wbxPath) {
		return wbxPath.getPath();
	}

	/**
	 * 今の要求のページから画面への相対パス（リンクに使う）.
	 * <p>
	 * ブラウザが見ている URL（転送前の URL）の階層に合わせて "./" か "../" を付ける。
	 *
	 * @param httpReq 要求
	 * @param wbxPath 画面
	 * @return 相対パス
	 */
	public static String toRelativePath(HttpServletRequest httpReq, WbxPath wbxPath) {
		Object forwardUri = httpReq.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
		String uri = forwardUri != null ? forwardUri.toString() : httpReq.getRequestURI();
		String contextPath = httpReq.getContextPath();
		if (uri == null) {
			uri = "/";
		}
		if (contextPath != null && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		// 先頭の "/" の後にある "/" の数だけ上がる
		int depth = 0;
		for (int i = 1; i < uri.length(); i++) {
			if (uri.charAt(i) == '/') {
				depth++;
			}
		}
		StringBuilder sb = new StringBuilder(depth == 0 ? "." : "..");
		for (int i = 1; i < depth; i++) {
			sb.append("/..");
		}
		sb.append(wbxPath.getPath());
		return sb.toString();
	}

	/**
	 * コンテキストのルートのパス（"/" で終わる）.
	 *
	 * @param httpReq 要求
	 * @return パス
	 */
	public static String getContextRootPath(HttpServletRequest httpReq) {
		return httpReq.getContextPath() + "/";
	}

	/**
	 * サーバの中で別のパスに転送する.
	 *
	 * @param wcbArg 引数
	 * @param path コンテキストからのパス
	 * @throws Exception 例外
	 */
	public static void forward(WbsArgument wcbArg, String path) throws Exception {
		RequestDispatcher dispatcher = wcbArg.getRequest().getRequestDispatcher(path);
		dispatcher.forward(wcbArg.getRequest(), wcbArg.getResponse());
	}

	// ------------------------------------------------------------
	// サイト
	// ------------------------------------------------------------

	/**
	 * サイトがその機能を持つか.
	 *
	 * @param siteContext サイト
	 * @param siteFunction 機能
	 * @return true=持つ
	 */
	public static boolean hasFunction(WbsSiteContext siteContext, WbxConstants.SiteFunction siteFunction) {
		String function = siteContext.propertyMap.get(WbxConstants.SitePropertyKey.function.name());
		return EtcEnumStrUtil.contains(function, siteFunction.name());
	}

	/**
	 * テキストファイルを読む（UTF-8）.
	 *
	 * @param file ファイル
	 * @return 内容
	 * @throws Exception 例外
	 */
	public static String readTextFile(File file) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			return BcStreamUtil.readAsString(is, BcConstants.charset);
		}
	}

	/**
	 * 要求のアクセスログの記録を作る.
	 *
	 * @param wcbArg 引数
	 * @return 記録
	 */
	public static Wbs1Access createAccessLog(WbsArgument wcbArg) {
		HttpServletRequest httpReq = wcbArg.getRequest();
		Wbs1Access access = new Wbs1Access();
		access.accessTime = System.currentTimeMillis();
		access.remoteAddr = httpReq.getRemoteAddr();
		access.method = httpReq.getMethod();
		String query = httpReq.getQueryString();
		access.requestUri = query == null ? httpReq.getRequestURI() : httpReq.getRequestURI() + "?" + query;
		access.userAgent = httpReq.getHeader(HttpConstants.RequestHeader.User_Agent.value);
		access.referer = httpReq.getHeader("Referer");
		return access;
	}

	// ------------------------------------------------------------
	// トークン（画面ごとの状態をセッションに置く）
	// ------------------------------------------------------------

	/**
	 * 要求のトークン（パラメータ "token"）の状態を返す.
	 * <p>
	 * search はトークンが無い・見つからない場合に新しく作る（新しいものは validationResult が null）。
	 * get と status は見つからない場合 null。
	 *
	 * @param wcbArg 引数
	 * @param tokenType 種類
	 * @return トークンの状態
	 * @throws Exception 例外
	 */
	public static WbxTokenContext getToken(WbsArgument wcbArg, WbxConstants.TokenType tokenType) throws Exception {
		boolean create = tokenType == WbxConstants.TokenType.search;
		HttpSession httpSession = WbfwUtil.getSession(wcbArg, create, false);
		if (httpSession == null) {
			return null;
		}
		String tokenString = wcbArg.getRequestParameter().getAsString(WbxConstants.SessionAttributeKey.token.name());
		if (tokenString != null) {
			Object value = httpSession.getAttribute(tokenString);
			if (value instanceof WbxTokenContext) {
				WbxTokenContext tokenContext = (WbxTokenContext) value;
				tokenContext.cnt++;
				return tokenContext;
			}
		}
		if (!create) {
			return null;
		}
		WbxTokenContext tokenContext = new WbxTokenContext();
		tokenContext.tokenType = tokenType;
		tokenContext.httpSession = httpSession;
		tokenContext.tokenPrefix = WbxConstants.SessionAttributeKey.token.name();
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder suffix = new StringBuilder();
		for (byte b : bytes) {
			suffix.append(String.format("%02x", b));
		}
		tokenContext.tokenSuffix = suffix.toString();
		httpSession.setAttribute(createTokenString(tokenContext), tokenContext);
		return tokenContext;
	}

	/**
	 * トークンの文字列（セッションの属性名、パラメータ "token" の値）.
	 *
	 * @param tokenContext トークンの状態
	 * @return トークンの文字列
	 */
	public static String createTokenString(WbxTokenContext tokenContext) {
		return tokenContext.tokenPrefix + "_" + tokenContext.tokenSuffix;
	}

	/**
	 * トークンを送る hidden 要素.
	 *
	 * @param htmlBuilder ビルダー
	 * @param tokenContext トークンの状態
	 * @return HTML
	 */
	public static String createTokenHiddn(HtmlBuilder htmlBuilder, WbxTokenContext tokenContext) {
		return htmlBuilder.hidden(WbxConstants.SessionAttributeKey.token.name(), createTokenString(tokenContext));
	}

	/**
	 * オブジェクトをそのクラス名で入れる.
	 *
	 * @param map マップ
	 * @param obj オブジェクト
	 */
	public static void putToMap(Map<String, Object> map, Object obj) {
		map.put(obj.getClass().getName(), obj);
	}

	/**
	 * putToMap(Map, Object) で入れたオブジェクトを返す.
	 *
	 * @param map マップ
	 * @param clazz クラス
	 * @return オブジェクト、無い場合 null
	 */
	public static Object getMapValue(Map<String, Object> map, Class<?> clazz) {
		return map.get(clazz.getName());
	}

	// ------------------------------------------------------------
	// データ表示
	// ------------------------------------------------------------

	/**
	 * 検索を実行し、結果を表示用のテーブルモデルにする. 列は結果のメタデータから作り、データソースの列の定義（mmdFieldMap）と
	 * 論理名（wordManager）があればそれを使う. 行数はお試しの上限（XdtsConstants.LIMIT_recordCount、0 以下は無制限）まで.
	 * <p>
	 * 結果セットはテーブルモデルが持ち続け、そのモデルを閉じると閉じる（スクロールできる場合、行は表示するときに読む）。
	 *
	 * @param sqlConn 接続
	 * @param mmdFieldMap 列の定義（null 可）
	 * @param wordManager 論理名（null 可）
	 * @param columnNameList 列名の指定（null 可）
	 * @param query SELECT 文
	 * @return テーブルモデル
	 * @throws Exception 例外（SQL の誤りはデータベースのメッセージ）
	 */
	public static XdtsOnlineTableModel setupForDataView(SqlConnection sqlConn, Map<String, MmdField> mmdFieldMap, DtsWordManager wordManager,
			List<String> columnNameList, String query) throws Exception {
		SqlStatement stmt = sqlConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		if (XdtsConstants.LIMIT_recordCount > 0) {
			stmt.setMaxRows(XdtsConstants.LIMIT_recordCount);
		}
		ResultSet rs = stmt.executeQuery(query);
		List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(rs.getMetaData(), mmdFieldMap, wordManager, null,
				Locale.getDefault(), columnNameList);
		XdtsOnlineTableModel onlineTableModel = new XdtsOnlineTableModel();
		for (BcTableColumn tableColumn : tableColumnList) {
			onlineTableModel.getTableColumnModel().addColumn(tableColumn);
		}
		onlineTableModel.setResultSet(rs);
		return onlineTableModel;
	}

	// ------------------------------------------------------------
	// HTML
	// ------------------------------------------------------------

	/**
	 * 内容を余白（px）付きの div で囲む.
	 *
	 * @param htmlBuilder ビルダー
	 * @param sb 内容
	 * @param top 上
	 * @param right 右
	 * @param bottom 下
	 * @param left 左
	 * @return 囲んだもの
	 */
	public static StringBuilder divPadding(HtmlBuilder htmlBuilder, StringBuilder sb, int top, int right, int bottom, int left) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = "padding: " + top + "px " + right + "px " + bottom + "px " + left + "px;";
		StringBuilder div = new StringBuilder();
		div.append(htmlBuilder.div_start(globalAttribute, false));
		div.append(sb);
		div.append(htmlBuilder.div_end());
		return div;
	}
}
