/*
 * Builds and runs an embedded Jetty server for one site context when the task executes. start
 * overwrites the context's session timing, resource directories, function property, theme and home
 * path. It then publishes a new container through the shared resource holder. Finally it wires the
 * front servlet and a request filter into a handler, binds a connector on localhost port 80 and
 * blocks until the server stops.
 */
package jp.co.talrilia.web.zservice;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Future;

import javax.servlet.DispatcherType;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.servlet.WbsFrontServlet;
import jp.co.talrilia.web.servlet.WbsFilter;
import jp.co.talrilia.module.xdts.wcb.XdtsSearchMenuWCB;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.web.XwebMainServlet;
import jp.co.talrilia.task.TskAbstractCallable2;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

class XdtsHttpServerTask extends TskAbstractCallable2
{

    /**
     * Set by the launcher after submission; stop cancels it when no server exists yet.
     */
    public Future future;

    public WbsSiteContext siteContext;

    /**
     * Stays null until start builds the server, shortly before binding connectors.
     */
    public Server server;

    @Override
    public Object taskProcess()
        throws Exception
    {
        // Blocks for the server's lifetime, so the null result arrives only after it stops.
        start();
        return null;
    }

    protected void start()
        throws Exception
    {
        siteContext.sessionTimeout = 1800;
        siteContext.sessionValidationInterval = 60;

        String resourceDirPath = "${APP}resource_htsv";
        File resourceDir = new File(AfbApplication.getInstance().toReal(resourceDirPath));
        getLogger().debug("start:resourceDir=" + resourceDir.getPath());
        // Cleared first so a reused context does not collect duplicate directories. The resulting
        // order is option, default, then the base directory.
        siteContext.resourceDirList.clear();
        siteContext.resourceDirList.add(new File(resourceDir, "option"));// TODO これ必要？
        siteContext.resourceDirList.add(new File(resourceDir, "default"));// TODO これ必要？
        siteContext.resourceDirList.add(resourceDir);

        String function = EtcEnumStrUtil.toElement(WbxConstants.SiteFunction.dbTool.name());
        getLogger().debug("function=" + function);
        siteContext.propertyMap.put(WbxConstants.SitePropertyKey.function.name(), function);

        siteContext.theme = "dark_gray_blue";

        siteContext.homePath = XdtsSearchMenuWCB.Method.searchMenu.getPath();

        WbsContainer webContainer = new WbsContainer();
        // Published through the shared holder, replacing any container set there earlier:
        // XwebMainServlet reads its default site there, and WbsFilter its sessions.
        WbsResourceHolder.getInstance().webContainer = webContainer;
        webContainer.siteContextDefault = siteContext;
        // One port value feeds both the server-name key and the connector, keeping the map key in
        // step with the bound address.
        int port = 80;
        String serverName = "localhost:" + port;
        webContainer.serverNameMap.put(serverName, siteContext);
        webContainer.mainServlet = new XwebMainServlet();
        webContainer.startService();

        ServletContextHandler servletContextHandler = new ServletContextHandler();
        ServletHolder servletHolder = new ServletHolder(WbsFrontServlet.class);
        // The only servlet, mapped at root, so every path reaches it.
        servletContextHandler.addServlet(servletHolder, "/");

        // Applies to direct requests only, not to forwards, includes or error dispatches.
        servletContextHandler.addFilter(WbsFilter.class, "/*", EnumSet
            .of(DispatcherType.REQUEST));

        HandlerList handlerList = new HandlerList();
        handlerList.addHandler(servletContextHandler);
        server = new Server();
        server.setHandler(handlerList);

        List<ServerConnector> serverConnectorList = new ArrayList<>();

        // コネクタ
        List<String> hostList = new ArrayList<>();
        hostList.add("localhost");
        // Creates one connector per host entry; with only localhost listed, the server binds on
        // that host alone.
        for (int i = 0; i < hostList.size(); i++) {
            String host = hostList.get(i);
            ServerConnector serverConnector = new ServerConnector(server);
            serverConnector.setHost(host);
            serverConnector.setPort(port);
            serverConnectorList.add(serverConnector);
        }
        ServerConnector[] serverConnectors = serverConnectorList.toArray(new ServerConnector[] {});

        server.setConnectors(serverConnectors);

        server.start();
        // Prints the started server's component tree to standard error.
        server.dumpStdErr();
        // Blocks this thread until the server stops, for example through stop on the launcher.
        server.join();
    }

}
