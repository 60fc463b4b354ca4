/*
 * Writes the site's error pages: notFound answers 404 and error answers 500, adding the message of
 * any exception stored in the request attribute throwable. Both go through output, which builds a
 * card with the text and a HOME link, fills the dashboard template through the inherited replace,
 * then puts the card into the content placeholder. Other screens reach notFound through
 * forwardNotFound.
 */
package jp.co.talrilia.module.wbs1.wcb;

import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbfw.common.WbsWords;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * エラーの画面. 見つからない場合（404）と、処理で例外が起きた場合（500）のページ.
 */
public class Wbs1ErrorWCB extends Wbs1AbstractWCB {

	/** メソッド */
	public enum Method implements WbxPath {
		/** 404 */
		notFound(null),
		/** 処理の例外 */
		error(null),
		;

		private final String path;

		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return Wbs1ErrorWCB.class.getName();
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
	 * 404 のページ. HOME へのリンクを付ける.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void notFound(WbsArgument wcbArg) throws Exception {
		// The status is set before output writes anything, so it goes out with the page.
		wcbArg.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
		String supportingText = WbsWords.getInstance()._404_Not_Found;
		output(wcbArg, supportingText, supportingText);
	}

	/**
	 * 例外のページ. 要求の属性 throwable の例外のメッセージを出す（詳細は記録のみ）.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void error(WbsArgument wcbArg) throws Exception {
		wcbArg.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// The attribute may be missing; a null throwable just leaves the generic text.
		Throwable throwable = (Throwable) wcbArg.getRequest().getAttribute(WbfwConstants.RequestAttributeKey.throwable.name());
		String supportingText = WbsWords.getInstance().An_error_has_occurred;
		// Example: a message "timeout" gives the generic text, a space, then "timeout"; an empty
		// or null message adds nothing.
		if (throwable != null && !BcStringUtil.isEmpty(throwable.getMessage())) {
			supportingText += " " + throwable.getMessage();
		}
		output(wcbArg, WbsWords.getInstance().Error, supportingText);
	}

	/**
	 * サイトの見つからないページに転送する（内容の無い画面が使う）.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public static void forwardNotFound(WbsArgument wcbArg) throws Exception {
		// Resolves notFound's route to a context path and forwards the current request there.
		XwebUtil.forward(wcbArg, XwebUtil.toContextPath(Method.notFound));
	}

	/** 文とHOMEへのリンクのページを出す */
	protected void output(WbsArgument wcbArg, String title, String supportingText) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The text is escaped before it enters the card, so a message holding < or & shows as
		// text.
		sb.append(MdlCreator.getInstance().card_supporting_text(escape(supportingText)));
		StringBuilder controls = new StringBuilder();
		String path = XwebUtil.getContextRootPath(wcbArg.getRequest());
		String tooltip = WbsWords.getInstance().Move_to_HOME;
		controls.append(MdlCreator.getInstance().navigationLink(path, false, tooltip, XwebIconManager.createTag(XwebIconManager.WebIcon.home)));
		sb.append(getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center, -1));
		sb = MdlCreator.getInstance().grid_cell(12, sb);
		sb = MdlCreator.getInstance().grid_portfolio(sb, true);

		String html = getBaseHtml(wcbArg);
		// The other placeholders are filled first and content last, so text inside the card is not
		// searched for the other placeholders.
		html = replace(wcbArg, title, null, html);
		html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);
		WbfwUtil.outputHtml(wcbArg, html);
	}

	/** テキストとして HTML に入れる */
	private static String escape(String text) {
		// & is replaced first; otherwise the & in an added &lt; would be escaped again, turning
		// "<" into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
