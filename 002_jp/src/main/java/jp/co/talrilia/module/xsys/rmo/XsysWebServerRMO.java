/*
 * Remote methods that manage the embedded web server. getSiteContext reads the saved web-server
 * JSON and data source id from the xdts_property table, falling back to built-in defaults, and
 * returns them in a WbsSiteContext. start expects a context whose propertyMap holds that JSON. It
 * writes the settings back to xdts_property, commits, prepares menus for the application type, and
 * starts the controller. That controller is shared through the XsysServerUtil singleton, so stop
 * halts the same instance that start launched.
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

public class XsysWebServerRMO extends RmiAbstractRMO {

    /** Remote Method */
    public static enum Method implements RmiRemoteMethod {
        getSiteContext, start, stop;

        @Override
        public String getMethodName() {
            return name();
        }
    }

    public void getSiteContext(RmiRmoArgument rmoArg) throws Exception {
        DtsSession dtsSession = rmoArg.getDtsSession(this);
        ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager
                .getInstance().getDao(XdtsConstants.TableName.xdts_property.name());
        ZScfIntProperties intProps = propertyDAO.getPropertyAsIntProps(dtsSession);

        // intProps is keyed by property id, and the value is empty when no web-server settings
        // have been saved yet.
        String jsonStr = intProps.get(XdtsConstants.Property.webServer.id);
        String dataSourceIdStr = intProps.get(XdtsConstants.Property.dataSourceId.id);

        Map<String, String> map = null;

        // When nothing is stored, the defaults are host localhost, port 8080, a session timeout of
        // 900 and a result timeout of 900; only the site name depends on the application type.
        if (BcStringUtil.isEmpty(jsonStr)) {
            AfbApplication application = AfbApplication.getInstance();
            String appType = application.properties.getProperty("type");
            String siteName = null;
            // siteName stays null when the application type matches neither branch, and the null
            // is still put into the map.
            if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
                siteName = "Database Search Service";
            } else if (XsysConstants.AppType.MovieFiler.appType.equals(appType) || XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
                siteName = "File Search Service";
            }
            map = new HashMap<String, String>();
            map.put(XsysConstants.HttpServerProperty.hostName.name(), "localhost");
            map.put(XsysConstants.HttpServerProperty.port.name(), "8080");
            map.put(XsysConstants.HttpServerProperty.sessionTimeout.name(), Integer.toString(900));
            map.put(XsysConstants.HttpServerProperty.siteName.name(), siteName);
            map.put(XdtsConstants.HttpServerProperty.resultTimeout.name(), Integer.toString(900));
            // The defaults are serialized so the response carries JSON with the same shape as a
            // stored value.
            jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(map);
        } else {
            map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);
        }
        WbsSiteContext siteContext = new WbsSiteContext();
        // propertyMap is keyed by the enum constant names, while the stored intProps are keyed by
        // the constants' ids.
        siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), jsonStr);
        siteContext.propertyMap.put(XdtsConstants.Property.dataSourceId.name(), dataSourceIdStr);

        rmoArg.getRespons().addData(siteContext);
    }

    public void start(RmiRmoArgument rmoArg) throws Exception {
        WbsSiteContext siteContext = (WbsSiteContext) rmoArg.getRequest().getData();
        // The lhId request object names a logger handle, and the logger it resolves to is handed
        // to the menu creator and the web server controller.
        String loggerHandleId = (String) rmoArg.getRequest().getObject("lhId");
        BcLogger logger = ScfServerLoggerManager.getInstance().getLogger(loggerHandleId);

        String jsonStr = siteContext.propertyMap.get(XdtsConstants.Property.webServer.name());

        Map<String, String> map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);

        String hostName = map.get(XsysConstants.HttpServerProperty.hostName.name());
        String tmpStr = map.get(XsysConstants.HttpServerProperty.port.name());
        // -1 is passed as parseInteger's default; for example, a stored port of "8080" yields
        // 8080.
        int port = BcNumberUtil.parseInteger(tmpStr, -1);
        tmpStr = map.get(XsysConstants.HttpServerProperty.sessionTimeout.name());
        int sessionTimeout = BcNumberUtil.parseInteger(tmpStr, -1);

        siteContext.siteName = map.get(XsysConstants.HttpServerProperty.siteName.name());

        // The data source id is read from the webServer JSON map under the dataSourceId enum name.
        String dataSourceIdStr = map.get(XdtsConstants.Property.dataSourceId.name());
        getLogger().debug("start:dataSourceIdStr=" + dataSourceIdStr);
        ZScfIntProperties intProps = new ZScfIntProperties();
        intProps.put(XdtsConstants.Property.webServer.id, jsonStr);
        intProps.put(XdtsConstants.Property.dataSourceId.id, dataSourceIdStr);
        DtsSession dtsSession = rmoArg.getDtsSession(this);
        ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager.getInstance().getDao(
                XdtsConstants.TableName.xdts_property.name());
        // Both values are written back under their ids and committed before the server starts, so
        // the settings are kept whatever result the start returns.
        propertyDAO.putPropertyElement(dtsSession, intProps);
        dtsSession.commit();

        AfbApplication application = AfbApplication.getInstance();
        String appType = application.properties.getProperty("type");
        // For a DatabaseClient application, the logger is set before the menu is built from the
        // database with the same session, and the built menu is then installed in the creator
        // singleton.
        if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
            XdtsMenuCreator.getInstance().setLogger(logger);
            XdtsUserMenu xdtsUserMenu = XdtsMenuCreator.getInstance().createMenu(dtsSession);
            XdtsMenuCreator.getInstance().setUserMenu(xdtsUserMenu);
        } else if (XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
        }
        // The servlet path map is emptied before the context is passed to the controller's start.
        siteContext.servletPathMap.clear();
        XfilServerUtil.getInstance().initForWeb();

        WebServerController httpServerController = XsysServerUtil.getInstance().getHttpServerController();
        httpServerController.setLogger(logger);
        // The BcResult from the controller's start is returned unchanged to the caller.
        BcResult result = httpServerController.start(siteContext, hostName, port, sessionTimeout);
        rmoArg.getRespons().addData(result);
    }

    /**
     * If no controller exists yet, getHttpServerController creates one by reflection before stop
     * is called on it.
     */
    public void stop(RmiRmoArgument rmoArg) throws Exception {
        WebServerController httpServerProcess = XsysServerUtil.getInstance().getHttpServerController();
        getLogger().debug("httpServerProcess=" + httpServerProcess);
        httpServerProcess.stop();

        // Always answers with an empty BcResult.
        BcResult result = new BcResult();
        rmoArg.getRespons().addData(result);
    }

}
