/*
 * Lets accounts in the site's account table log in and out. login draws a form on GET; on POST,
 * signIn looks the account up by trimmed login ID and compares its stored value with
 * toPasswordHash of the given password. On a match the account and the person's basic data go into
 * the HTTP session and the browser is sent to my page; otherwise the form is drawn again with a
 * message. logout ends any existing session and redirects back to login.
 */
package jp.co.talrilia.module.wbs1.wcb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.common.Wbs1Words;
import jp.co.talrilia.module.wbs1.dao.Wbs1AccountDAO;
import jp.co.talrilia.module.wbs1.dao.Wbs1PersonBasicDAO;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;
import jp.co.talrilia.module.wbs1.model.Wbs1PersonBasic;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * ログインの画面の代わり（スタンドイン）. この版にはサインインのサービスが無いので、それを作り直さずに、サイトのアカウントの表
 * （wbs1_account）のアカウントがログインとログアウトだけできるようにしたもの. パスワードは SHA-256 の値（toPasswordHash）で
 * 比べ、違えば断る. ログインすると、アカウントと人の基本情報をセッションに置き（XwebUtil.getLoginAccount /
 * getLoginPersonBasic が読む）、マイページに移る.
 */
public class Wbs1LoginWCB extends Wbs1AbstractWCB {

	/** ログインID（メールアドレス）のパラメータ名 */
	static final String PARAM_loginId = "loginId";

	/** パスワードのパラメータ名 */
	static final String PARAM_password = "password";

	/** メソッド */
	public enum Method implements WbxPath {
		/** ログインの画面（POST で送るとログインする） */
		login(null),
		/** ログアウトしてログインの画面に移る */
		logout(null),
		;

		private final String path;

		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return Wbs1LoginWCB.class.getName();
		}

		@Override
		public String getMethodName() {
			return name();
		}

		@Override
		public String getPath() {
			return path;
		}
	}

	/**
	 * ログイン. GET では画面を出し、POST ではアカウントとパスワードを調べ、合えばマイページへ移る（違えば画面に文を出す）.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void login(WbsArgument wcbArg) throws Exception {
		String message = null;
		// Only a POST tries to sign in; any other method just draws the empty form.
		if (WbfwUtil.isPost(wcbArg.getRequest().getMethod())) {
			String loginId = wcbArg.getRequestParameter().getAsString(PARAM_loginId);
			String password = wcbArg.getRequestParameter().getAsString(PARAM_password);
			if (signIn(wcbArg, loginId, password)) {
				// Redirect instead of drawing a page, and return at once so no form is written
				// after it.
				wcbArg.getResponse().sendRedirect(XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MyPageWCB.Method.myPage));
				return;
			}
			// The same message serves for an unknown ID and a wrong password.
			message = Wbs1Words.getInstance().ログインIDかパスワードが違います;
		}
		output(wcbArg, message);
	}

	/**
	 * ログアウト. セッションを破棄して、ログインの画面へ移る.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void logout(WbsArgument wcbArg) throws Exception {
		// Only a session that already exists is ended; null means there is nothing to invalidate.
		HttpSession httpSession = WbfwUtil.getSession(wcbArg, false, false);
		if (httpSession != null) {
			httpSession.invalidate();
		}
		wcbArg.getResponse().sendRedirect(XwebUtil.toRelativePath(wcbArg.getRequest(), Method.login));
	}

	/**
	 * アカウントの表で調べ、合えばアカウントと人の基本情報をセッションに置く.
	 *
	 * @return true=ログインした
	 */
	protected boolean signIn(WbsArgument wcbArg, String loginId, String password) throws Exception {
		// An empty ID or a null password is refused without opening the data source; an empty
		// password still goes on to the hash check.
		if (BcStringUtil.isEmpty(loginId) || password == null) {
			return false;
		}
		// try-with-resources closes the data source session on every exit, including the early
		// return false.
		try (DtsSession dtsSession = XwebUtil.createDataSourceSession(wcbArg.getSiteContext(), this)) {
			Wbs1Account account = Wbs1AccountDAO.getInstance().getByLoginId(dtsSession, loginId.trim());
			// A missing account or stored password refuses; MessageDigest.isEqual takes time that
			// depends only on the lengths, not on where the hex strings first differ.
			if (account == null || account.password == null || !MessageDigest.isEqual(account.password.getBytes(StandardCharsets.US_ASCII),
					toPasswordHash(password).getBytes(StandardCharsets.US_ASCII))) {
				// Only the login ID is logged, never the password.
				getLogger().info("sign in refused: loginId=" + loginId);
				return false;
			}
			// A missing person row does not stop login: a blank record holding just the account's
			// personId is stored instead.
			Wbs1PersonBasic personBasic = Wbs1PersonBasicDAO.getInstance().getById(dtsSession, account.personId);
			if (personBasic == null) {
				personBasic = new Wbs1PersonBasic();
				personBasic.id = account.personId;
			}
			// Called with true as the second argument, unlike logout, and the result is used
			// without a null check.
			HttpSession httpSession = WbfwUtil.getSession(wcbArg, true, false);
			httpSession.setAttribute(WbxConstants.SessionAttributeKey.loginAccount.name(), account);
			httpSession.setAttribute(WbxConstants.SessionAttributeKey.userPersonBasic.name(), personBasic);
			getLogger().info("signed in: personId=" + account.personId);
			return true;
		}
	}

	/**
	 * アカウントの表に置くパスワードの値（UTF-8 の SHA-256 を 16 進の小文字で）.
	 *
	 * @param password パスワード
	 * @return 値
	 * @throws Exception 例外
	 */
	public static String toPasswordHash(String password) throws Exception {
		// The result is always 64 lowercase hex characters, 32 digest bytes at two digits each,
		// which is why the comparison above can use US-ASCII bytes.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
	}

	/** ログインの画面（文があれば上に出す） */
	protected void output(WbsArgument wcbArg, String message) throws Exception {
		HtmlBuilder htmlBuilder = getHtmlBuilder();
		StringBuilder sb = new StringBuilder();
		// message is null on GET, and a successful POST never gets here, so it shows only after a
		// failed sign-in.
		if (message != null) {
			sb.append(htmlBuilder.p(message, true));
		}
		// The form posts back to login, which is what triggers signIn.
		sb.append(htmlBuilder.form_start("login", XwebUtil.toRelativePath(wcbArg.getRequest(), Method.login), "post", null));
		sb.append(htmlBuilder.p(XsysWords.getInstance().メールアドレス, true));
		// The field names are PARAM_loginId and PARAM_password, the same names login reads back.
		sb.append(htmlBuilder.input(htmlBuilder.toInputAttributeList("email", PARAM_loginId, null, 30, -1, false, false, false, null, null, null,
				"username"), null));
		sb.append(htmlBuilder.p(XsysWords.getInstance().パスワード, true));
		sb.append(htmlBuilder.input(htmlBuilder.toInputAttributeList("password", PARAM_password, null, 30, -1, false, false, false, null, null,
				null, "current-password"), null));
		sb.append(htmlBuilder.br());
		sb.append(htmlBuilder.br());
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = MdlCreator.getInstance().rippleButtonClass(false);
		// The button's class attribute comes first, then the submit input's attributes are
		// appended to the same list.
		List<HtmlTagAttribute> attributeList = htmlBuilder.toAttributeList(globalAttribute);
		attributeList.addAll(htmlBuilder.toInputAttributeList("submit", null, Wbs1Words.getInstance().ログイン, -1, -1, false, false, false, null,
				null, null, null));
		sb.append(htmlBuilder.input(attributeList, null));
		sb.append(htmlBuilder.form_end());
		StringBuilder content = MdlCreator.getInstance().grid_cell(12, MdlCreator.getInstance().card_supporting_text(sb.toString()));
		content = MdlCreator.getInstance().grid_portfolio(content, true);

		String html = getBaseHtml(wcbArg);
		html = replace(wcbArg, Wbs1Words.getInstance().ログイン, null, html);
		html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, content);
		WbfwUtil.outputHtml(wcbArg, html);
	}
}
