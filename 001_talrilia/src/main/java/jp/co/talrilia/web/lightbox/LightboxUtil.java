/*
 * Supplies what a page needs for lightbox2. getHeadElementList gives the stylesheet link,
 * getBodyScriptSrcList gives the bundled script plus an option call, and createTagAttributeList
 * gives the data-lightbox and data-title attributes for each image link. All file paths are
 * relative to dir. One shared instance is created lazily through SingletonHolder.
 */
package jp.co.talrilia.web.lightbox;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.html.common.HtmlTagAttribute;

/**
 * lightbox2（画像をページ上に拡大表示する）のユーティリティ。a タグに data-lightbox を付けると、その href の画像を開く。
 */
public class LightboxUtil {

	private static final class SingletonHolder {
		private static final LightboxUtil instance = new LightboxUtil();
	}

	public static LightboxUtil getInstance() {
		return SingletonHolder.instance;
	}

	/** サイトのリソースフォルダに置く lightbox2 の場所 */
	static final String dir = "./lightbox2-2.12.0/";

	public List<String> getHeadElementList() throws Exception {
		List<String> list = new ArrayList<>();
		list.add("<link rel=\"stylesheet\" href=\"" + dir + "css/lightbox.min.css\">");
		return list;
	}

	/** jQuery を同梱した版を読む。題名（ファイル名）は HTML として解釈させない。 */
	public List<String> getBodyScriptSrcList() throws Exception {
		List<String> list = new ArrayList<>();
		list.add("<script src=\"" + dir + "js/lightbox-plus-jquery.min.js\"></script>");
		// The option call must come after the script tag, because that tag defines the lightbox
		// object.
		list.add("<script>lightbox.option({'sanitizeTitle': true});</script>");
		return list;
	}

	/**
	 * a タグの属性。同じ group のリンクは 1 つのギャラリーになり、title は画像の下に出る。
	 */
	public List<HtmlTagAttribute> createTagAttributeList(String group, String title) throws Exception {
		List<HtmlTagAttribute> list = new ArrayList<>();
		list.add(new HtmlTagAttribute("data-lightbox", group));
		if (title != null) {
			list.add(new HtmlTagAttribute("data-title", title));
		}
		return list;
	}
}
