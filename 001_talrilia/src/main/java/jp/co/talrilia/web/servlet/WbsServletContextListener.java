/*
 * Boots the application when the web context starts. After checking both init parameters, it sets
 * the application directory, starts the application from the boot-config directory, runs the site
 * setup and installs XwebMainServlet as the main servlet. The directory must be set before
 * startForServlet, and any failure stops the context from starting.
 */
package jp.co.talrilia.web.servlet;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.xweb.web.XwebMainServlet;
import jp.co.talrilia.module.xweb.web.XwebWebSetup;
import jp.co.talrilia.web.server.WbsResourceHolder;

/**
 * サーブレットコンテキストの開始・終了を受ける. appStart が true のとき（サーブレットコンテナに配備された場合）は、
 * コンテキストの初期化パラメータ "appDir" をアプリケーションのディレクトリにし、"bootConfigDir" の BOOT-CONFIG で
 * アプリケーションを起動する.
 * 続けてサイトの設定を読み（XwebWebSetup）、Web コンテナのメインサーブレットを XwebMainServlet にする.
 * 組み込みのサーバ（アプリケーションが起動済み）は false にする.
 */
public class WbsServletContextListener implements ServletContextListener {

	/** 初期化パラメータの名前（BOOT-CONFIG ディレクトリ） */
	private static final String PARAM_bootConfigDir = "bootConfigDir";

	/** 初期化パラメータの名前（アプリケーションのディレクトリ） */
	private static final String PARAM_appDir = "appDir";

	/** true=コンテキストの初期化でアプリケーションを起動する */
	public boolean appStart = true;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		BcLogUtil.info("WbsServletContextListener#contextInitialized:appStart=" + appStart);
		// When appStart is false, the listener only logs and leaves all startup to whatever
		// started the application.
		if (!appStart) {
			return;
		}
		try {
			String bootConfigDir = sce.getServletContext().getInitParameter(PARAM_bootConfigDir);
			String appDir = sce.getServletContext().getInitParameter(PARAM_appDir);
			if (bootConfigDir == null || appDir == null) {
				// Both parameters are reported together with their values, for example
				// "bootConfigDir=null appDir=/x".
				throw new Exception(PARAM_bootConfigDir + "=" + bootConfigDir + " " + PARAM_appDir + "=" + appDir);
			}
			// startForServlet はアプリケーションのディレクトリが設定済みであることを前提にする
			AfbApplication.getInstance().setAppDirectry(new File(appDir));
			AfbApplication.getInstance().startForServlet(new File(bootConfigDir));
			// サイトの設定（Web サーバ・メール配信の XML、サイトの YAML とプロパティ）を読み、要求を処理するサーブレットを置く
			new XwebWebSetup().setup();
			WbsResourceHolder.getInstance().webContainer.mainServlet = new XwebMainServlet();
		} catch (Exception ex) {
			BcLogUtil.error(ex);
			// Rethrowing as an unchecked exception passes the failure to the servlet container
			// instead of leaving the context running half set up.
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		BcLogUtil.info("WbsServletContextListener#contextDestroyed");
	}
}
