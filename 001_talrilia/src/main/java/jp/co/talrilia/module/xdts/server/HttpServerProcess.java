package jp.co.talrilia.module.xdts.server;

import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * HTTPサーバ。
 */
public interface HttpServerProcess {
    /**
     * 開始する。
     *
     * @param siteContext サイトコンテキスト
     * @throws Exception すべての例外
     */
    public void start(WbsSiteContext siteContext) throws Exception;

    /**
     * 停止する。
     *
     * @throws Exception すべての例外
     */
    public void stop() throws Exception;
}
