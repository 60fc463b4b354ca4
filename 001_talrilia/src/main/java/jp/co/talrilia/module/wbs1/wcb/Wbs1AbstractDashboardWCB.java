package jp.co.talrilia.module.wbs1.wcb;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.module.xweb.common.WbxConstants.PlaceHolder;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.web.XwebTemplateManager;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * 会員の画面（ダッシュボード）の基底. テンプレートを読み、content 以外のプレースホルダー（タイトル、サイト名、head の要素、
 * body の終わりのスクリプト、左のナビゲーション）を埋める. 派生クラスは content を自分で埋め、head の要素、スクリプト、
 * 左のナビゲーションを足す.
 */
public abstract class Wbs1AbstractDashboardWCB extends BcLoggableObject {

	/**
	 * @return HTML のビルダー
	 */
	public HtmlBuilder getHtmlBuilder() {
		return HtmlBuilder.getInstance();
	}

	/**
	 * @return ボタンとリンクを足した HTML のビルダー
	 */
	public XwebHtmlBuilder getHtmlBuilder2() {
		return XwebHtmlBuilder.getInstance();
	}

	/**
	 * 画面の元になるテンプレート（dashboard.html）.
	 *
	 * @param wcbArg 引数
	 * @return テンプレートの HTML
	 * @throws Exception テンプレートが無い場合
	 */
	protected StringBuilder getBaseHtml(WbsArgument wcbArg) throws Exception {
		return getBaseHtml(wcbArg, XwebTemplateManager.Template.dashboard.fileName);
	}

	/**
	 * 名前のテンプレート（サイトのリソースから）.
	 *
	 * @param wcbArg 引数
	 * @param templateName テンプレートのファイル名
	 * @return テンプレートの HTML
	 * @throws Exception テンプレートが無い場合
	 */
	protected StringBuilder getBaseHtml(WbsArgument wcbArg, String templateName) throws Exception {
		return new StringBuilder(XwebTemplateManager.getInstance().getTemplate(wcbArg, templateName));
	}

	/**
	 * head に足す要素（タグ）. 派生クラスはこのリストに足す.
	 *
	 * @param wcbArg 引数
	 * @return 要素（変更できるリスト）
	 * @throws Exception 例外
	 */
	protected List<String> getHeadElementList(WbsArgument wcbArg) throws Exception {
		return new ArrayList<String>();
	}

	/**
	 * body の終わりに置くスクリプト（script タグの中身）. 派生クラスはこれに足す.
	 *
	 * @param wcbArg 引数
	 * @return スクリプト
	 * @throws Exception 例外
	 */
	protected StringBuilder createBodyScript(WbsArgument wcbArg) throws Exception {
		return new StringBuilder();
	}

	/**
	 * 左のナビゲーション. 基底では無し.
	 *
	 * @param wcbArg 引数
	 * @return HTML
	 * @throws Exception 例外
	 */
	protected StringBuilder createLeftNavi(WbsArgument wcbArg) throws Exception {
		return new StringBuilder();
	}

	/**
	 * content 以外のプレースホルダーを埋める.
	 *
	 * @param wcbArg 引数
	 * @param headTitle タイトル（null ならサイト名のみ）
	 * @param metaDescription ページの説明（null なら空）
	 * @param html テンプレート
	 * @return 埋めた HTML
	 * @throws Exception 例外
	 */
	protected StringBuilder replace(WbsArgument wcbArg, String headTitle, String metaDescription, StringBuilder html) throws Exception {
		WbsSiteContext siteContext = wcbArg.getSiteContext();
		String siteName = BcStringUtil.toNotNull(siteContext.siteName);
		String title = siteName;
		if (!BcStringUtil.isEmpty(headTitle)) {
			title = BcStringUtil.isEmpty(siteName) ? headTitle : headTitle + " - " + siteName;
		}
		StringBuilder bodyScript = createBodyScript(wcbArg);
		String script = bodyScript.length() == 0 ? "" : "<script>\n" + bodyScript + "\n</script>";
		html = BcStringUtil.replace(html, PlaceHolder.headTitle.value, HtmlUtil.encodeNotLineFeed(title));
		html = BcStringUtil.replace(html, PlaceHolder.metaDescription.value, HtmlUtil.encodeNotLineFeed(BcStringUtil.toNotNull(metaDescription)));
		html = BcStringUtil.replace(html, PlaceHolder.siteName.value, HtmlUtil.encodeNotLineFeed(siteName));
		html = BcStringUtil.replace(html, PlaceHolder.copyright.value, HtmlUtil.encodeNotLineFeed(BcStringUtil.toNotNull(siteContext.copyright)));
		html = BcStringUtil.replace(html, PlaceHolder.headElement.value, String.join("\n", getHeadElementList(wcbArg)));
		html = BcStringUtil.replace(html, PlaceHolder.headStyle.value, "");
		html = BcStringUtil.replace(html, PlaceHolder.bodyScript.value, script);
		html = BcStringUtil.replace(html, PlaceHolder.leftNavi.value, createLeftNavi(wcbArg));
		return html;
	}
}
