package jp.co.talrilia.web.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.web.servlet.WbsMainServlet;

/**
 * Web コンテナ.
 * <p>
 * 既定のサイト、サーバ名（"host:port"）とサイトIDからサイトへの対応、および要求を処理するメインサーブレットを持つ。
 */
public class WbsContainer {

	/** 既定のサイト（サーバ名で見つからないときに使う） */
	public WbsSiteContext siteContextDefault;

	/** サーバ名（"host:port"） → サイト */
	public Map<String, WbsSiteContext> serverNameMap = new ConcurrentHashMap<String, WbsSiteContext>();

	/** サイトID → サイト */
	public Map<Integer, WbsSiteContext> siteIdMap = new ConcurrentHashMap<Integer, WbsSiteContext>();

	/** 要求を処理するメインサーブレット */
	public WbsMainServlet mainServlet;

	/**
	 * @return 既定のサイト
	 */
	public WbsSiteContext getSiteContextDefault() {
		return siteContextDefault;
	}
}
