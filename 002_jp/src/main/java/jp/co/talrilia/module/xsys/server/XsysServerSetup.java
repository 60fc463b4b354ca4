/*
 * Server-only start-up for a servlet container. It registers the system and data server modules in
 * the same order as the desktop setup and starts the container, without reading general.xml or
 * starting JavaFX.
 */
package jp.co.talrilia.module.xsys.server;

import org.w3c.dom.Document;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.module.xdts.server.XdtsServerModule;
import jp.co.talrilia.scf.server.ScfServerContainer;

/**
 * BOOT-CONFIG-web の setupClass（サーブレットコンテナでの起動: AfbApplication.startForServlet）。
 * サーバーモジュールを登録して開始するだけで、JavaFX、クライアントモジュール、デスクトップは無い。
 */
public class XsysServerSetup extends BcLoggableObject {

	public void start(AfbApplication app, Document bootConfig) throws Exception {
		ScfServerContainer serverContainer = ScfServerContainer.getInstance();
		serverContainer.addModule(new XsysServerModule());
		serverContainer.addModule(new XdtsServerModule());
		serverContainer.start();
	}
}
