/*
 * Picks the site for each request by the exact "serverName:port" key, falling back to the default
 * site. It then wraps the request in a WbsArgument and hands it to the container's main servlet.
 * Exceptions that escape the main servlet are logged and turned into a 500 if the response is
 * still uncommitted.
 */
package jp.co.talrilia.web.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * 全ての要求（転送を含む）を受けるサーブレット. 要求のサイトを決め、引数を作って Web コンテナのメインサーブレットに渡す.
 */
public class WbsFrontServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest httpReq, HttpServletResponse httpRes) throws ServletException, IOException {
		WbsContainer webContainer = WbsResourceHolder.getInstance().webContainer;
		// サイトはサーバ名（"host:port"）で選び、無ければ既定のサイト
		String serverName = httpReq.getServerName() + ":" + httpReq.getServerPort();
		// The key always includes the port, even for 80 or 443, so a site served on port 80 must
		// be registered as "host:80".
		WbsSiteContext siteContext = webContainer.serverNameMap.get(serverName);
		if (siteContext == null) {
			siteContext = webContainer.getSiteContextDefault();
		}
		WbsArgument wcbArg = new WbsArgument(httpReq, httpRes, siteContext);
		try {
			webContainer.mainServlet.service(wcbArg);
		} catch (Exception ex) {
			// 例外の処理そのものが失敗した場合
			BcLogUtil.error(ex);
			// Once the response is committed, headers are already sent and sendError cannot be
			// used, so the error is only logged.
			if (!httpRes.isCommitted()) {
				httpRes.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
