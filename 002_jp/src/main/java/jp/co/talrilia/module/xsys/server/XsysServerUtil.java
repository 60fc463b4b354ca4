/*
 * A process-wide singleton, created through the holder-class idiom, that keeps one
 * WebServerController. XsysWebServerRMO gets the controller here both to start and to stop the
 * server, so the two calls act on one shared instance.
 */
package jp.co.talrilia.module.xsys.server;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.module.webserver.WebServerController;

public class XsysServerUtil extends BcLoggableObject {

    WebServerController webServerController;

    private static final class SingletonHolder {
        private static final XsysServerUtil instance = new XsysServerUtil();
    }

    private XsysServerUtil() {
    }

    public static XsysServerUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * On the first call the controller is created by reflection from a fixed class name; later
     * calls return that same stored instance.
     */
    public WebServerController getHttpServerController() throws Exception {
        if (webServerController == null) {
            String className = "jp.co.talrilia.module.xsys.web.XsysWebServerController";
            webServerController = (WebServerController) BcReflectUtil.createInstance(className);
        }
        return webServerController;
    }


}
