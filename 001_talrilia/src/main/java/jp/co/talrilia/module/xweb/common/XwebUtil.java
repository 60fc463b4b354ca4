package jp.co.talrilia.module.xweb.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcLangUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.http.HttpConstants;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.model.Wbs1Access;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.web.XdtsOnlineTableModel;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbSessionTimeoutException;
import jp.co.talrilia.module.wbs1.common.Wbs1Words;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;
import jp.co.talrilia.module.wbs1.model.Wbs1PersonBasic;
import jp.co.talrilia.module.wbs1.wcb.Wbs1LoginWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MyPageWCB;
import jp.co.talrilia.module.xsys.common.XsysWords;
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
	 * 検索画面のトークン（無ければ作る）: getToken(wcbArg, TokenType.search).
	 *
	 * @param wcbArg 引数
	 * @return トークンの状態
	 * @throws Exception 例外
	 */
	public static WbxTokenContext checkTokenForSearch(WbsArgument wcbArg) throws Exception {
		return getToken(wcbArg, WbxConstants.TokenType.search);
	}

	/**
	 * 画面のフォームから送られたトークン（無ければ null）: getToken(wcbArg, TokenType.get).
	 *
	 * @param wcbArg 引数
	 * @return トークンの状態
	 * @throws Exception 例外
	 */
	public static WbxTokenContext checkTokenForForm(WbsArgument wcbArg) throws Exception {
		return getToken(wcbArg, WbxConstants.TokenType.get);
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
	 * @param clazz クラス（キー。値はそのクラスのリストのこともある）
	 * @return オブジェクト（受け取る変数の型）、無い場合 null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getMapValue(Map<String, Object> map, Class<?> clazz) {
		return (T) map.get(clazz.getName());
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
		ResultSet rs = null;
		try {
			if (XdtsConstants.LIMIT_recordCount > 0) {
				stmt.setMaxRows(XdtsConstants.LIMIT_recordCount);
			}
			rs = stmt.executeQuery(query);
			List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(rs.getMetaData(), mmdFieldMap, wordManager, null,
					Locale.getDefault(), columnNameList);
			XdtsOnlineTableModel onlineTableModel = new XdtsOnlineTableModel();
			for (BcTableColumn tableColumn : tableColumnList) {
				onlineTableModel.getTableColumnModel().addColumn(tableColumn);
			}
			onlineTableModel.setResultSet(rs);
			return onlineTableModel;
		} catch (Exception e) {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				stmt.close();
			}
			throw e;
		}
	}

	/**
	 * 検索を実行し、結果の全行を HTML の表のモデルに読む. 列はメタデータから作り、論理名（wordManager）があればそれを見出しにする.
	 * 行数はお試しの上限（XdtsConstants.LIMIT_recordCount、0 以下は無制限）まで. 読み終えた結果セットは閉じる.
	 *
	 * @param dtsSession 検索するデータソースのセッション
	 * @param query SELECT 文
	 * @param wordManager 論理名（null 可）
	 * @param columnNameList 列名の指定（null 可）
	 * @return テーブルモデル
	 * @throws Exception 例外（SQL の誤りはデータベースのメッセージ）
	 */
	public static HtmlTableModelForResultSet setup3(DtsSession dtsSession, String query, DtsWordManager wordManager,
			List<String> columnNameList) throws Exception {
		try (SqlStatement stmt = dtsSession.getConnection().createStatement()) {
			if (XdtsConstants.LIMIT_recordCount > 0) {
				stmt.setMaxRows(XdtsConstants.LIMIT_recordCount);
			}
			try (ResultSet rs = stmt.executeQuery(query)) {
				HtmlTableModelForResultSet tableModel = new HtmlTableModelForResultSet();
				tableModel.setMmdFieldList(ScfMmdServerUtil.createMmdFieldList(rs.getMetaData(), null, wordManager, null,
						Locale.getDefault(), columnNameList));
				tableModel.setResultSet(rs);
				return tableModel;
			}
		}
	}

	/**
	 * 要求の User-Agent から端末の種類を決める. 日本の携帯電話（DoCoMo, KDDI, SoftBank など）、スマートフォン
	 * （iPhone, Android の Mobile など）、タブレット（iPad, Mobile の無い Android）、それ以外は PC.
	 *
	 * @param wcbArg 引数
	 * @return 端末の種類
	 */
	public static WbfwConstants.TerminalType getTerminalType(WbsArgument wcbArg) {
		String userAgent = wcbArg.getRequest().getHeader("User-Agent");
		if (userAgent == null) {
			return WbfwConstants.TerminalType.PC;
		}
		if (userAgent.matches("^(DoCoMo|KDDI|UP\\.Browser|SoftBank|Vodafone|J-PHONE|MOT-|WILLCOM).*")) {
			return WbfwConstants.TerminalType.CellularPhone;
		}
		if (userAgent.contains("iPad") || (userAgent.contains("Android") && !userAgent.contains("Mobile"))) {
			return WbfwConstants.TerminalType.Tablet;
		}
		if (userAgent.contains("iPhone") || userAgent.contains("iPod") || userAgent.contains("Mobile")) {
			return WbfwConstants.TerminalType.Smartphone;
		}
		return WbfwConstants.TerminalType.PC;
	}

	/**
	 * 入力項目の名前（パラメータ名）から要素の id を作る. 英数字・"_"・"-" 以外は "_" にする. 例: "a.b[]" → "a_b__".
	 *
	 * @param key 入力項目の名前
	 * @return id
	 */
	public static String toEmenetId(String key) {
		return key.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	/**
	 * 入力項目の候補（datalist）の id. 例: "abc" → "abc__dataList".
	 *
	 * @param key 入力項目の名前
	 * @return id
	 */
	public static String toDataListId(String key) {
		return toEmenetId(key) + "__dataList";
	}

	/**
	 * 必須の印（赤地に白の小さな文字の箱）の HTML.
	 *
	 * @param fontSize 文字の大きさ（CSS の値）
	 * @param text 印の文字
	 * @return HTML
	 */
	public static String getRequiredBox(String fontSize, String text) {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = "font-size: " + fontSize + "; color: #fff; background-color: #d32f2f; border-radius: 2px;"
				+ " padding: 0 0.3em; margin-left: 0.5em;";
		return HtmlBuilder.getInstance().span(globalAttribute, text, true);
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

	/**
	 * 要求のページ番号 (パラメータ "page"、無い・数でなければ指定なし) を持つページング.
	 *
	 * @param wcbArg 引数
	 * @return ページング
	 */
	public static EtcPagination cretaePagination(WbsArgument wcbArg) throws Exception {
		EtcPagination pagination = new EtcPagination();
		String page = wcbArg.getRequestParameter().getAsString(WbxConstants.SessionAttributeKey.page.name());
		pagination.setPageNumReq(BcNumberUtil.parseInteger(page, -1));
		return pagination;
	}

	/**
	 * サーブレットパスの最初のパス要素より後ろ. 例: "/poster/12/a.jpg" は "12/a.jpg"、後ろが無ければ空.
	 *
	 * @param httpReq 要求
	 * @return パス
	 */
	public static String getServletPathAfter(HttpServletRequest httpReq) {
		String path = BcFileUtil.deleteTopSlash(httpReq.getServletPath());
		int idx = path.indexOf('/');
		return idx < 0 ? "" : path.substring(idx + 1);
	}

	/**
	 * ファイラのエンティティのサムネイル (thumbnailFiles に並ぶ画像) の URL. 画像は "サムネイルの置き場所/ID/名前"、
	 * URL は "." + posterPath + "/ID/名前" (ページと同じ階層から).
	 *
	 * @param uriEntity エンティティ
	 * @param posterPath サムネイルを返す画面のパス
	 * @return URL (サムネイルが無ければ空のリスト)
	 * @throws Exception 例外
	 */
	public static List<String> createThumbnailPathList(XfilUriEntity uriEntity, String posterPath) throws Exception {
		List<String> pathList = new ArrayList<String>();
		if (BcStringUtil.isEmpty(uriEntity.thumbnailFiles)) {
			return pathList;
		}
		for (String fileName : BcCsvUtil.parse(uriEntity.thumbnailFiles, true, false, true)) {
			pathList.add("." + posterPath + "/" + uriEntity.id + "/" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return pathList;
	}

	/**
	 * ファイラのエンティティの最初のサムネイルの URL (createThumbnailPathList).
	 *
	 * @param uriEntity エンティティ
	 * @param posterPath サムネイルを返す画面のパス
	 * @return URL、サムネイルが無ければ null
	 * @throws Exception 例外
	 */
	public static String createThumbnailPath(XfilUriEntity uriEntity, String posterPath) throws Exception {
		List<String> pathList = createThumbnailPathList(uriEntity, posterPath);
		return pathList.isEmpty() ? null : pathList.get(0);
	}

	/** 画像が無いときの画像 (「No Image」と書いた灰色の SVG) */
	static final String NO_IMAGE_SVG = "<svg xmlns='http://www.w3.org/2000/svg' width='426' height='240'>"
			+ "<rect width='100%' height='100%' fill='#d9d9d9'/>"
			+ "<text x='50%' y='50%' font-family='sans-serif' font-size='28' fill='#808080' text-anchor='middle' dominant-baseline='middle'>No Image</text></svg>";

	/**
	 * 画像が無いときに見せる画像の URL (data URL).
	 *
	 * @param wcbArg 引数
	 * @return URL
	 */
	public static String getNoImageUrl(WbsArgument wcbArg) {
		return "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(NO_IMAGE_SVG.getBytes(StandardCharsets.UTF_8));
	}
	// ------------------------------------------------------------
	// 会員サイト（データソース、端末、ログイン、カード）
	// ------------------------------------------------------------

	/**
	 * サイトのデータソースのセッションを開く（閉じるのは呼び出し元）.
	 *
	 * @param siteContext サイト
	 * @param owner セッションの所有者
	 * @return セッション
	 * @throws Exception データソースが無い場合
	 */
	public static DtsSession createDataSourceSession(WbsSiteContext siteContext, Object owner) throws Exception {
		return DtsSessionFactoryManegaer.getInstance().createSession(siteContext.getDataSourceName(), owner);
	}

	/**
	 * セッションの属性を返す.
	 *
	 * @param wcbArg 引数
	 * @param doThrow true=セッション・属性が無い場合に例外を送出する
	 * @param key 属性のキー
	 * @return 値、無い場合 null
	 * @throws WbSessionTimeoutException doThrow が true で、セッション・属性が無い場合
	 */
	public static Object getAttribute1(WbsArgument wcbArg, boolean doThrow, WbxConstants.SessionAttributeKey key) throws Exception {
		HttpSession httpSession = WbfwUtil.getSession(wcbArg, false, doThrow);
		Object value = httpSession == null ? null : httpSession.getAttribute(key.name());
		if (value == null && doThrow) {
			throw new WbSessionTimeoutException(BcWords.getInstance().Your_session_has_expired);
		}
		return value;
	}

	/**
	 * ログインしているアカウント（Wbs1LoginWCB がセッションに置いたもの）.
	 *
	 * @param wcbArg 引数
	 * @param doThrow true=ログインしていない場合に例外を送出する
	 * @return アカウント、ログインしていない場合 null
	 * @throws Exception doThrow が true で、ログインしていない場合
	 */
	public static Wbs1Account getLoginAccount(WbsArgument wcbArg, boolean doThrow) throws Exception {
		return (Wbs1Account) getAttribute1(wcbArg, doThrow, WbxConstants.SessionAttributeKey.loginAccount);
	}

	/**
	 * ログインしている人の基本情報（Wbs1LoginWCB がセッションに置いたもの）.
	 *
	 * @param wcbArg 引数
	 * @param doThrow true=ログインしていない場合に例外を送出する
	 * @return 基本情報、ログインしていない場合 null
	 * @throws Exception doThrow が true で、ログインしていない場合
	 */
	public static Wbs1PersonBasic getLoginPersonBasic(WbsArgument wcbArg, boolean doThrow) throws Exception {
		return (Wbs1PersonBasic) getAttribute1(wcbArg, doThrow, WbxConstants.SessionAttributeKey.userPersonBasic);
	}

	/**
	 * @param account アカウント（null 可）
	 * @return true=管理者
	 */
	public static boolean isAdmin(Wbs1Account account) {
		return account != null && account.administrator;
	}

	/**
	 * 画面に出すパスワード. 長さも分からないように、決まった数の伏せ字にする（未設定なら空）.
	 *
	 * @param password パスワード
	 * @return 伏せ字
	 */
	public static String toPasswordForDosp(String password) {
		return BcStringUtil.isEmpty(password) ? "" : "********";
	}

	/**
	 * カードのタイトル（アイコンと太字の見出し）.
	 *
	 * @param htmlBuilder ビルダー
	 * @param title タイトル
	 * @param iconTag アイコンのタグ（null 可）
	 * @return HTML
	 * @throws Exception 例外
	 */
	public static String createCradTitle(HtmlBuilder htmlBuilder, String title, String iconTag) throws Exception {
		return ExtwCssUtil.extw_box_title(htmlBuilder, title, iconTag);
	}

	/**
	 * 大きなボタン（カード全体がリンク）: アイコンとタイトルの行、その下に説明.
	 *
	 * @param wcbArg 引数
	 * @param htmlBuilder ビルダー
	 * @param cssBuiler ボタンの style を作るビルダー（中身は作り直す）
	 * @param href リンク先
	 * @param iconTag アイコンのタグ
	 * @param title タイトル
	 * @param text 説明
	 * @return HTML
	 * @throws Exception 例外
	 */
	public static StringBuilder createLargeButton(WbsArgument wcbArg, HtmlBuilder htmlBuilder, CssBuiler cssBuiler, String href, String iconTag,
			String title, String text) throws Exception {
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = BcStringUtil.toSsv(ExtwCssUtil.ExtwClass.extw_box_radius_8px, ExtwCssUtil.ExtwClass.extw_box_shadow_6px,
				ExtwCssUtil.ExtwClass.extw_padding_08rem, ExtwCssUtil.ExtwClass.extw_hover_opacity);
		globalAttribute.style = cssBuiler.clear().display("block").margin_top("0.6rem").addElem("text-decoration", "none").build();
		StringBuilder sb = new StringBuilder();
		sb.append(htmlBuilder.a_start(globalAttribute, href, null));
		sb.append(createCradTitle(htmlBuilder, title, iconTag));
		sb.append(htmlBuilder.p(text, true));
		sb.append(htmlBuilder.a_end());
		return sb;
	}

	/**
	 * 一般の利用者の左のナビゲーション: マイページ、アカウント管理、ログアウト.
	 *
	 * @param wcbArg 引数
	 * @param htmlBuilder ビルダー
	 * @return HTML
	 * @throws Exception 例外
	 */
	public static StringBuilder createLeftNaviForGeneralUser(WbsArgument wcbArg, HtmlBuilder htmlBuilder) throws Exception {
		HttpServletRequest httpReq = wcbArg.getRequest();
		WbxPath[] paths = { Wbs1MyPageWCB.Method.myPage, Wbs1MyPageWCB.Method.accountMenu, Wbs1LoginWCB.Method.logout };
		String[] texts = { XsysWords.getInstance().マイページ, XsysWords.getInstance().アカウント管理, Wbs1Words.getInstance().ログアウト };
		XwebIconManager.WebIcon[] icons = { XwebIconManager.WebIcon.myPage, XwebIconManager.WebIcon.userAccount, XwebIconManager.WebIcon.logout };
		StringBuilder sb = new StringBuilder();
		sb.append(htmlBuilder.div_start("mdl-navigation"));
		for (int i = 0; i < paths.length; i++) {
			boolean active = paths[i].getPath().equals(wcbArg.servletPath);
			sb.append(MdlCreator.getInstance().navigationLink(toRelativePath(httpReq, paths[i]), active, texts[i], XwebIconManager.createTag(icons[i])));
		}
		sb.append(htmlBuilder.div_end());
		return sb;
	}
}
