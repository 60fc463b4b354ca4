/*
 * create reads the current page and the page count, clamps a window around the current page to the
 * valid range, and wraps each target from createHref in an anchor through link.
 */
package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * ページ送りのリンク: 前へ、前後 PAGE_RANGE ページの番号 (今のページはリンクなし)、次へ。リンク先はサブクラスの createHref。
 */
public abstract class XwebPaginationBuilder {

	/** 今のページの前後に並べるページ数 */
	static final int PAGE_RANGE = 4;

	/** ページのリンク先 */
	protected abstract String createHref(WbsArgument wcbArg, int pageNo) throws Exception;

	/** ページ送りの HTML (1 ページしか無ければ空) */
	public String create(WbsArgument wcbArg, EtcPagination pagination) throws Exception {
		int pageNum = pagination.getPageNum();
		int pageCount = pagination.getPageCount();
		// Zero or one page gives no navigation at all.
		if (pageCount <= 1) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<nav class=\"pagination\">");
		if (pageNum > 1) {
			sb.append(link(wcbArg, pageNum - 1, "&laquo;"));
		}
		// Example: page 7 of 9 shows the previous link, then 3 to 6, 7 as plain text, 8 and 9,
		// then the next link; page 1 of 3 has no previous link.
		for (int pageNo = Math.max(1, pageNum - PAGE_RANGE); pageNo <= Math.min(pageCount, pageNum + PAGE_RANGE); pageNo++) {
			if (pageNo == pageNum) {
				sb.append("<span class=\"pagination_current\">").append(pageNo).append("</span>");
			} else {
				sb.append(link(wcbArg, pageNo, Integer.toString(pageNo)));
			}
		}
		if (pageNum < pageCount) {
			sb.append(link(wcbArg, pageNum + 1, "&raquo;"));
		}
		return sb.append("</nav>").toString();
	}

	/** ページへのリンク */
	String link(WbsArgument wcbArg, int pageNo, String text) throws Exception {
		// The href is HTML-encoded but the text is not, which lets callers pass entities such as
		// &laquo;.
		return "<a class=\"pagination_link\" href=\"" + HtmlBuilder.getInstance().encode(createHref(wcbArg, pageNo), true) + "\">" + text + "</a>";
	}
}
