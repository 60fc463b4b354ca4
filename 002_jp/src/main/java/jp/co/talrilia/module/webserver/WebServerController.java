package jp.co.talrilia.module.webserver;

import jp.co.talrilia.base.log.BsLoggable;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * <PRE>
 * WebServerController
 * </PRE>
 */
public interface WebServerController extends BsLoggable {

  /**
   * <PRE>
   * 開始
   * </PRE>
   * 
   * @param siteContext
   * @param contextRootPath
   * @param listenPort
   * @param webThreadCount
   * @return 実行結果
   */
  public BcResult start(WbsSiteContext siteContext, String contextRootPath, int listenPort, int webThreadCount) throws Exception;

  /**
   * <PRE>
   * 停止
   * </PRE>
   * 
   * @return 実行結果
   */
  public BcResult stop() throws Exception;
}
