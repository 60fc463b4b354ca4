package jp.co.talrilia.module.wbs1.wcb;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.module.xweb.common.WbxConstants.PlaceHolder;
import jp.co.talrilia.module.xweb.web.XwebTemplateManager;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * 画面（WCB）の基底. サイトのテンプレート（dashboard.html）を読み、そのプレースホルダーを埋める.
 * <p>
 * テンプレートのプレースホルダーは WbxConstants.PlaceHolder（"${headTitle}", "${content}" など）。
 * 派生クラスは content を自分で埋める。
 */
public abstract class Wbs1AbstractWCB extends BcLoggableObject {

	/**
	 * @return HTML のビルダー
	 */
	public HtmlBuilder getHtmlBuilder() {
		return HtmlBuilder.getInstance();
	}

	/**
	 * 画面の元になるテンプレートを返す.
	 *
	 * @param wcbArg 引数
	 * @return テンプレートの HTML
	 * @throws Exception テンプレートが無い場合
	 */
	protected String getBaseHtml(WbsArgument wcbArg) throws Exception {
		return XwebTemplateManager.getInstance().getTemplate(wcbArg, XwebTemplateManager.Template.dashboard.fileName);
	}

	/**
	 * head に足すスタイル（CSS の規則）. 基底では無し.
	 *
	 * @param wcbArg 引数
	 * @return CSS
	 * @throws Exception 例外
	 */
	protected String createHeadStyle(WbsArgument wcbArg) throws Exception {
		return "";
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
	protected String replace(WbsArgument wcbArg, String headTitle, String metaDescription, String html) throws Exception {
		return replace(wcbArg, headTitle, metaDescription, html, null, null);
	}

	/**
	 * content 以外のプレースホルダーを埋める.
	 *
	 * @param wcbArg 引数
	 * @param headTitle タイトル（null ならサイト名のみ）
	 * @param metaDescription ページの説明（null なら空）
	 * @param html テンプレート
	 * @param headElementList head に足す要素（タグ。null 可）
	 * @param bodyScriptList body の終わりに足すスクリプト（タグ。null 可）
	 * @return 埋めた HTML
	 * @throws Exception 例外
	 */
	protected String replace(WbsArgument wcbArg, String headTitle, String metaDescription, String html,
			List<String> headElementList, List<String> bodyScriptList) throws Exception {
		WbsSiteContext siteContext = wcbArg.getSiteContext();
		String siteName = BcStringUtil.toNotNull(siteContext.siteName);
		String title = siteName;
		if (!BcStringUtil.isEmpty(headTitle)) {
			title = BcStringUtil.isEmpty(siteName) ? headTitle : headTitle + " - " + siteName;
		}
		html = BcStringUtil.replace(html, PlaceHolder.headTitle.value, escape(title));
		html = BcStringUtil.replace(html, PlaceHolder.metaDescription.value, escape(BcStringUtil.toNotNull(metaDescription)));
		html = BcStringUtil.replace(html, PlaceHolder.siteName.value, escape(siteName));
		html = BcStringUtil.replace(html, PlaceHolder.copyright.value, escape(BcStringUtil.toNotNull(siteContext.copyright)));
		html = BcStringUtil.replace(html, PlaceHolder.headElement.value, join(headElementList));
		html = BcStringUtil.replace(html, PlaceHolder.headStyle.value, BcStringUtil.toNotNull(createHeadStyle(wcbArg)));
		html = BcStringUtil.replace(html, PlaceHolder.bodyScript.value, join(bodyScriptList));
		return html;
	}

	private static String join(List<String> list) {
		if (list == null) {
			return "";
		}
		return String.join("\n", list);
	}

	/** テキストとして HTML に入れる */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
