/*
 * Remote methods for the web server, called by name through RMI: getSiteContext loads the saved
 * settings, start saves new settings and launches the HTTP server, and stop halts it. Settings
 * travel as a JSON string-to-string map under the webServer key of WbsSiteContext.propertyMap,
 * with the data source id next to it. Both are stored in the xdts_property table under their int
 * ids. Each method returns its outcome by adding one object to the response data.
 */
package jp.co.talrilia.module.xsys.rmo;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.webserver.WebServerController;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.server.XdtsMenuCreator;
import jp.co.talrilia.module.xdts.server.XdtsUserMenu;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.server.XsysServerUtil;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;
import jp.co.talrilia.scf5.dao.ScfAbstractIntPropertyDAO;
import jp.co.talrilia.scf5.dao.ZScfPropertyDAOManager;
import jp.co.talrilia.scf5.model.ZScfIntProperties;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * @see XsysWebServerSetting
 * @see XsysWebServerPane
 * @see XsysWebConfigPane
 */
public class XsysWebServerRMO extends RmiAbstractRMO {

  /**
   * getMethodName returns the constant's name, so each constant must match the name of a public
   * method here; the client sends Method.start.name().
   */
  public enum Method implements RmiRemoteMethod {
    getSiteContext, start, stop;

    @Override
    public String getMethodName() {
      return this.name();
    }
  }

  /**
   * @see XsysWebServerPane
   * @param rmoArg
   * @throws Exception
   */
  public void getSiteContext(RmiRmoArgument rmoArg) throws Exception {

    DtsSession dtsSession = rmoArg.getDtsSession(this);

    ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager.getInstance()
        .getDao(XdtsConstants.TableName.xdts_property.name());
    ZScfIntProperties intProps = propertyDAO.getPropertyAsIntProps(dtsSession);
    String jsonStr = intProps.get(XdtsConstants.Property.webServer.id);
    String dataSourceIdStr = intProps.get(XdtsConstants.Property.dataSourceId.id);

    Map<String, String> map = null;
    // With no saved JSON, defaults are built: for example hostName "localhost", port "8080",
    // sessionTimeout and resultTimeout "900". The siteName depends on the app type and stays null
    // for types other than DatabaseClient and MovieFiler.
    if (BcStringUtil.isEmpty(jsonStr)) {
      AfbApplication application = AfbApplication.getInstance();
      String appType = application.properties.getProperty("type");

      String siteName = null;
      if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
        siteName = "Database Search Service";
      } else if (XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
        siteName = "Video Service";
      }

      map = new HashMap<String, String>();
      map.put(XsysConstants.HttpServerProperty.hostName.name(), "localhost");
      map.put(XsysConstants.HttpServerProperty.port.name(), "8080");
      map.put(XsysConstants.HttpServerProperty.sessionTimeout.name(), Integer.toString(900));
      map.put(XsysConstants.HttpServerProperty.siteName.name(), siteName);
      map.put(XdtsConstants.HttpServerProperty.resultTimeout.name(), Integer.toString(900));

      // Defaults are only serialized for the client here; they reach the table only when start
      // saves them.
      jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(map);
    } else {
      map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);
    }

    // クライアント側にその初期値あるいは設定値を返す。
    WbsSiteContext siteContext = new WbsSiteContext();
    siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), jsonStr);
    // dataSourceIdStr is passed through unchanged, null included, so start can save it back.
    siteContext.propertyMap.put(XdtsConstants.Property.dataSourceId.name(), dataSourceIdStr);

    // 受け取るデータはsiteContext
    rmoArg.getRespons().addData(siteContext);
  }

  /**
   * @see XsysWebServerPane
   * @param rmoArg
   * @throws Exception
   */
  public void start(RmiRmoArgument rmoArg) throws Exception {
    // リクエストからsiteContextを取得する。
    WbsSiteContext siteContext = (WbsSiteContext)rmoArg.getRequest().getData();

    // The logger is looked up by the handle id the request carries under "lhId", and is passed on
    // to the menu creator and the server controller.
    String loggerHandleId = (String)rmoArg.getRequest().getObject("lhId");
    BcLogger logger = ScfServerLoggerManager.getInstance().getLogger(loggerHandleId);

    String jsonStr = siteContext.propertyMap.get(XdtsConstants.Property.webServer.name());
    Map<String, String> map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);

    String hostName = map.get(XsysConstants.HttpServerProperty.hostName.name());
    String tmpStr = map.get(XsysConstants.HttpServerProperty.port.name());
    // A missing or non-numeric value becomes -1; for example, a port of "abc" reaches
    // httpServerController.start as -1.
    int port = BcNumberUtil.parseInteger(tmpStr, -1);
    tmpStr = map.get(XsysConstants.HttpServerProperty.sessionTimeout.name());
    int sessionTimeout = BcNumberUtil.parseInteger(tmpStr, -1);

    siteContext.siteName = map.get(XsysConstants.HttpServerProperty.siteName.name());
    String dataSourceIdStr = siteContext.propertyMap.get(XdtsConstants.Property.dataSourceId.name());

    // Only the webServer JSON and the dataSourceId are saved, and the commit happens before the
    // server starts, so the settings persist even if the start fails.
    ZScfIntProperties intProps = new ZScfIntProperties();
    intProps.put(XdtsConstants.Property.webServer.id, jsonStr);
    intProps.put(XdtsConstants.Property.dataSourceId.id, dataSourceIdStr);

    DtsSession dtsSession = rmoArg.getDtsSession(this);
    ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager.getInstance()
        .getDao(XdtsConstants.TableName.xdts_property.name());
    propertyDAO.putPropertyElement(dtsSession, intProps);
    dtsSession.commit();

    AfbApplication application = AfbApplication.getInstance();
    String appType = application.properties.getProperty("type");
    // DatabaseClient rebuilds the user menu from the database with the same session before the
    // server starts; MovieFiler needs no extra step.
    if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
      XdtsMenuCreator.getInstance().setLogger(logger);
      XdtsUserMenu userMenu = XdtsMenuCreator.getInstance().createMenu(dtsSession);
      XdtsMenuCreator.getInstance().setUserMenu(userMenu);
    } else if (XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
    }
    // サーブレットパスをクリアする。
    siteContext.servletPathMap.clear();

    XfilServerUtil.getInstance().initForWeb();

    WebServerController httpServerController = XsysServerUtil.getInstance().getHttpServerController();
    httpServerController.setLogger(logger);
    // The controller's BcResult goes back unchanged; on success the client reads its user object
    // as the URL string.
    BcResult result = httpServerController.start(siteContext, hostName, port, sessionTimeout);

    rmoArg.getRespons().addData(result);
  }

  /**
   * Returns an empty BcResult; any exception from the controller's stop propagates to the caller.
   */
  public void stop(RmiRmoArgument rmoArg) throws Exception {
    WebServerController httpServerProcess = XsysServerUtil.getInstance().getHttpServerController();
    getLogger().debug("httpServerProcess=" + httpServerProcess);
    httpServerProcess.stop();

    BcResult result = new BcResult();
    rmoArg.getRespons().addData(result);
  }
}
