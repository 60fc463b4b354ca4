/*
 * Configures a site context and runs an embedded Jetty server for it as a task whose taskProcess
 * blocks until the server stops. The caller fills the public fields first. taskProcess then writes
 * session, resource and home-page settings into siteContext, publishes a WbsContainer through
 * WbsResourceHolder, wires a filter and front servlet into a ServletContextHandler, and builds one
 * connector per host. It registers itself as a lifecycle listener, then starts and joins the
 * server. Once the server has started, lifeCycleStarted requests url and records any failure in
 * connectException. The server field is kept so another thread can stop the server.
 */
package jp.co.talrilia.module.xsys.web;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Future;

import javax.servlet.DispatcherType;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.module.xdts.web.XdtsDataViewMenuWCB;
import jp.co.talrilia.module.xfil.web.XfilFileListWCB;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.web.XwebMainServlet;
import jp.co.talrilia.task.TskAbstractCallable2;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.servlet.WbsFilter;
import jp.co.talrilia.web.servlet.WbsFrontServlet;
import jp.co.talrilia.web.servlet.WbsServletContextListener;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.jsoup.Jsoup;

class XsysHttpServerTask extends TskAbstractCallable2 implements LifeCycle.Listener {

	/**
	 * Must be set before the task runs. taskProcess writes session, resource, theme and home
	 * settings into it and registers it both as the container default and under "host:port".
	 */
	public WbsSiteContext siteContext;

	public String hostName;

	public int port;

	public int sessionTimeout;

	public String url;

	/**
	 * Not assigned or read in this class; the submitting code stores the executor's Future here.
	 */
	public Future future;

	public Server server;

	/**
	 * Reset to null at the start of each run, then set only if the startup request in
	 * lifeCycleStarted throws.
	 */
	public Exception connectException;

	public XsysHttpServerTask() {
		super();

		setName(XsysWords.getInstance().WEB_Server);
	}

	// ************************************************************
	// 実行
	// ************************************************************

	@Override
	public Object taskProcess() throws Exception {

		// 初期化
		connectException = null;

		// セッションのタイムアウト
		siteContext.sessionValidationInterval = 60;
		// The validation interval is fixed at 60, while the timeout comes from the caller's field.
		siteContext.sessionTimeout = sessionTimeout;

		// リソースディレクトリ
		String webRresourceDirStr = (String) AfbApplication.getInstance().getAppMap().get("webRresourceDir");
		// When the app map has no "webRresourceDir" entry, or it is empty, the code falls back to
		// web_server/resource under the app alias directory; toReal then resolves the alias path.
		if (BcStringUtil.isEmpty(webRresourceDirStr)) {
			webRresourceDirStr = AfbConstants.ALIAS_DIR_app + "web_server/resource";
		}
		File webRresourceDir = new File(AfbApplication.getInstance().toReal(webRresourceDirStr));
		getLogger().info("start:webRresourceDir=" + webRresourceDir.getCanonicalPath());
		// Clearing first keeps a second run with the same siteContext from appending the three
		// directories again. The list order is option, then default, then the root itself.
		siteContext.resourceDirList.clear();
		siteContext.resourceDirList.add(new File(webRresourceDir, "option"));
		siteContext.resourceDirList.add(new File(webRresourceDir, "default"));
		siteContext.resourceDirList.add(webRresourceDir);
		siteContext.theme = "dark_gray_blue";

		// Web Server用の設定値
		AfbApplication application = AfbApplication.getInstance();
		String appType = application.properties.getProperty("type");
		// The "type" property picks the home page. A database client also gets the dbTool function
		// property and the data view menu. The movie filer gets the file list form. Any other type
		// leaves homePath and propertyMap unchanged.
		if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
			String function = EtcEnumStrUtil.toElement(WbxConstants.SiteFunction.dbTool.name());
			siteContext.propertyMap.put(WbxConstants.SitePropertyKey.function.name(), function);
			siteContext.homePath = XdtsDataViewMenuWCB.Method.dataViewMenu.getPath();
		} else if (XsysConstants.AppType.MovieFiler.appType.equals(appType)
				|| XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
			siteContext.homePath = XfilFileListWCB.Method.form.getPath();
		}
		WbsContainer webContainer = new WbsContainer();
		// The new container replaces whatever the singleton holder held before, so only the most
		// recently started server's container is reachable there.
		WbsResourceHolder.getInstance().webContainer = webContainer;
		webContainer.siteContextDefault = siteContext;
		String serverName = hostName + ":" + port;
		// Maps the site by "host:port", e.g. "localhost:8080".
		webContainer.serverNameMap.put(serverName, siteContext);

		// 設定
		webContainer.mainServlet = new XwebMainServlet();
		ServletContextHandler servletContextHandler = new ServletContextHandler();
		// The filter covers every path, but only for direct requests (REQUEST dispatch). The front
		// servlet on "/" takes everything no other mapping matches.
		servletContextHandler.addFilter(WbsFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder servletHolderRoot = new ServletHolder(WbsFrontServlet.class);
		servletContextHandler.addServlet(servletHolderRoot, "/");

		// ServletContextListener を設定する
		WbsServletContextListener servletContextListener = new WbsServletContextListener();
		servletContextListener.appStart = false;
		servletContextHandler.addEventListener(servletContextListener);

		// HandlerListに登録
		HandlerList handlerList = new HandlerList();
		handlerList.addHandler(servletContextHandler);

		// サーバの起動
		server = new Server();
		server.setHandler(handlerList);
		List<ServerConnector> serverConnectorList = new ArrayList<ServerConnector>();

		List<String> hostList = new ArrayList<String>();
		hostList.add(hostName);
		// Creates one connector per entry, all on the same port. The list holds only hostName, so
		// the logged count is 1.
		for (int i = 0; i < hostList.size(); i++) {
			String host = hostList.get(i);
			ServerConnector serverConnector = new ServerConnector(server);
			serverConnector.setHost(host);
			serverConnector.setPort(port);
			serverConnectorList.add(serverConnector);
		}

		ServerConnector[] serverConnectors = serverConnectorList.toArray(new ServerConnector[0]);
		getLogger().info("Server Connector count=" + serverConnectors.length);
		server.setConnectors((Connector[]) serverConnectors);

		// The listener must be added before start, or the starting and started callbacks for this
		// start would be missed.
		server.addLifeCycleListener(this);
		server.start();
		// join blocks the task's thread until the server stops, so taskProcess returns null only
		// after stop.
		server.join();

		return null;
	}

	@Override
	public void lifeCycleStarting(LifeCycle event) {
		getLogger().info(XsysWords.getInstance().WEB_Server + " is starting...");
	}

	@Override
	public void lifeCycleStarted(LifeCycle event) {
		getLogger().info(XsysWords.getInstance().WEB_Server + " is started.");

		getLogger().info("Connecting to '" + url + "'...");
		try {
			// The timeout is 180 s (180 * 1000 ms). The callback runs inside server.start, so
			// start does not return until this GET completes or fails. A failure is logged and
			// kept rather than rethrown, so the server stays up.
			Jsoup.connect(url).timeout(180 * 1000).get();
		} catch (Exception ex) {
			getLogger().error(ex);
			connectException = ex;
		}
	}

	@Override
	public void lifeCycleStopping(LifeCycle event) {
		getLogger().info(XsysWords.getInstance().WEB_Server + " is stopping...");
	}

	@Override
	public void lifeCycleStopped(LifeCycle event) {
		getLogger().info(XsysWords.getInstance().WEB_Server + " is stopped.");
	}

	@Override
	public void lifeCycleFailure(LifeCycle event, Throwable cause) {
		// Passes the startup failure to the task's own exception handling.
		handleException(cause);
	}
}
