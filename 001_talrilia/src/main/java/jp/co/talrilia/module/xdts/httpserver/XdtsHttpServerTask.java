/*
 * Builds and runs a Jetty server for a site context as a task. taskProcess_L2 fills in the
 * caller's site context: session settings, resource directories, function property, theme and home
 * path. It then registers the context in a new container held by the resource holder singleton and
 * wires a front servlet and a filter into a servlet context handler. Next it creates a connector
 * for the host name, starts the server and blocks in join until the server stops. The task is also
 * the server's lifecycle listener, so each transition is logged and a started server receives one
 * GET on its own root URL.
 */
package jp.co.talrilia.module.xdts.httpserver;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Future;

import javax.servlet.DispatcherType;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.servlet.WbsFrontServlet;
import jp.co.talrilia.web.servlet.WbsServletContextListener;
import jp.co.talrilia.web.servlet.WbsFilter;
import jp.co.talrilia.module.xdts.web.XdtsDataViewMenuWCB;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.web.XwebMainServlet;
import jp.co.talrilia.task.TskAbstractCallable2;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.jsoup.Jsoup;

class XdtsHttpServerTask extends TskAbstractCallable2 implements LifeCycle.Listener {

	public Future future;

	public WbsSiteContext siteContext;

	public String hostName;

	public int port;

	public int sessionTimeout;

	public Server server;

	public XdtsHttpServerTask() {
		this.setName("HTTP Server");
	}

	@Override
	public Object taskProcess() throws Exception {
		this.taskProcess_L2();
		return null;
	}

	protected void taskProcess_L2() //
			throws Exception {
		//
		this.siteContext.sessionValidationInterval = 60;
		// These values are written into the caller's context object, which the container below is
		// given directly, so they affect the server being built.
		this.siteContext.sessionTimeout = this.sessionTimeout;

		// resource
		String resourcePath = "${APP}http_server/resource";
		File resourceDir = new File(AfbApplication.getInstance().toReal(resourcePath));
		this.getLogger().info("start:resourceDir=" + resourceDir.getPath());
		// The list is cleared first so a reused context does not keep directories from an earlier
		// run; entries are then added in the order option, default, root.
		this.siteContext.resourceDirList.clear();
		this.siteContext.resourceDirList.add(new File(resourceDir, "option"));
		this.siteContext.resourceDirList.add(new File(resourceDir, "default"));
		this.siteContext.resourceDirList.add(resourceDir);

		// エレメント（function）
		{
			String element = WbxConstants.SiteFunction.dbTool.name();
			element = EtcEnumStrUtil.toElement(element);
			this.getLogger().debug("function=" + element);
			this.siteContext.propertyMap.put(WbxConstants.SitePropertyKey.function.name(), element);
		}

		// html テーマ
		this.siteContext.theme = "dark_gray_blue";

		// 開始ページ
		this.siteContext.homePath = XdtsDataViewMenuWCB.Method.dataViewMenu.getPath();

		// リソース・ホルダ設定
		WbsContainer webContainer = new WbsContainer();
		// The new container replaces whatever the singleton held, so the most recently started
		// server's container is the one visible there.
		WbsResourceHolder.getInstance().webContainer = webContainer;

		// site コンテキスト設定
		webContainer.siteContextDefault = this.siteContext;

		// site コンテキストMap設定
		String serverName = this.hostName + ":" + this.port;
		// The key joins host and port, e.g. host localhost and port 8080 give "localhost:8080".
		webContainer.serverNameMap.put(serverName, this.siteContext);

		// メイン・サーブレット（戻り値 処理サーブレット）
		webContainer.mainServlet = new XwebMainServlet();

		// サーブレット・コンテキスト生成（フロント・サーブレットを「/」に登録）
		ServletContextHandler servletContextHandler = new ServletContextHandler();

		ServletHolder servletHolder = new ServletHolder(WbsFrontServlet.class);
		servletContextHandler.addServlet(servletHolder, "/");

		// The filter covers every path but only REQUEST dispatches, so forwards and includes pass
		// the filter by.
		servletContextHandler.addFilter( //
				WbsFilter.class, //
				"/*", //
				EnumSet.of(DispatcherType.REQUEST));
		// ServletContextListener組み込み
		final WbsServletContextListener servletContextListener = new WbsServletContextListener();
		servletContextListener.appStart = false;
		servletContextHandler.addEventListener(servletContextListener);

		// Handlerリスト 生成
		HandlerList handlerList = new HandlerList();

		// Handlerリストへ handler 追加
		handlerList.addHandler(servletContextHandler);

		// サーバ生成
		this.server = new Server();
		this.server.setHandler(handlerList);

		// サーバコネクタ リスト 作成
		List<ServerConnector> serverConnectorList = new ArrayList<ServerConnector>();
		{
			// ホストアドレスのリスト作成
			List<String> hostNameList = new ArrayList<String>();
			hostNameList.add(this.hostName);

			// ホストアドレス（リスト）分のコネクタ作成
			for (int i = 0; i < hostNameList.size(); i++) {
				String hostName = hostNameList.get(i);
				ServerConnector serverConnector = new ServerConnector(this.server);
				serverConnector.setHost(hostName);
				serverConnector.setPort(this.port);
				serverConnectorList.add(serverConnector);
			}
		}
		// サーバコネクタ リスト を、配列に変換
		ServerConnector[] connectors = serverConnectorList.toArray(new ServerConnector[0]);

		// Jetty起動
		this.getLogger().info("Server Connector count =" + connectors.length);
		this.server.setConnectors((Connector[]) connectors);
		// The listener is added before start so that the starting and started callbacks fire for
		// this start.
		this.server.addLifeCycleListener(this);

		// A start failure, such as a port already in use, is thrown out of taskProcess.
		this.server.start();

		// join blocks this task's thread until the server stops, so the task and its future stay
		// running for the server's lifetime.
		this.server.join();
	}

	@Override
	protected void handleException(Throwable throwable) {
		this.getLogger().info("handleException;#1");
		super.handleException(throwable);
	}

	@Override
	public void lifeCycleStarting(LifeCycle event) {
		this.getLogger().info("HTTP Server is starting...");
	}

	@Override
	public void lifeCycleStarted(LifeCycle event) {
		this.getLogger().info("HTTP Server started.");
		String url = "http://" + this.hostName + ":" + this.port;
		this.getLogger().debug("Connecting to '" + url + "'...");

		try {
			Jsoup.connect(url).timeout(180 * 1000).get();
		} catch (Exception e) {
			this.getLogger().error(e);
		}
	}

	@Override
	public void lifeCycleStopping(LifeCycle event) {
		this.getLogger().info("HTTP Server is stopping...");
	}

	@Override
	public void lifeCycleStopped(LifeCycle event) {
		this.getLogger().info("HTTP Server has stopped.");
	}

}
