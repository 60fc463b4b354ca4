/*
 * Desktop start-up. It loads config/general.xml if present and makes its language code the default
 * locale, and it starts JavaFX only when the license agreement log is missing. It then registers
 * and starts the system and data server modules. Last, it gives the client container an in-process
 * agent and initializes and starts the client module. The server container is started before the
 * client side is created.
 */
package jp.co.talrilia.module.xsys.client;

import java.io.File;
import java.util.Locale;

import org.w3c.dom.Document;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.xml.BcXmlUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.server.XdtsServerModule;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.server.ScfServerContainer;

/**
 * config.xml の setupClass。基本設定を読んでその言語を既定にし、使用許諾の窓を出すときは JavaFX を起動し、サーバーモジュールを登録して開始し、
 * 同じJVMのエージェントを持つクライアントを作ってクライアントモジュールを開始する(メインスレッドで)。
 */
public class XsysApplicationSetup extends BcLoggableObject {

	public void start(AfbApplication app, Document bootConfig) throws Exception {
		File generalFile = new File(app.toReal("${APP}config/general.xml"));
		if (generalFile.exists()) {
			app.setGeneralConfig(BcXmlUtil.createDocument(generalFile));
			String langageCode = BcXmlUtil.getTextValue(app.getGeneralConfig().getDocumentElement(), "langageCode");
			if (langageCode != null && !langageCode.isEmpty()) {
				// An empty or missing langageCode leaves the JVM default locale unchanged. A value
				// such as "en" becomes the default for everything that reads Locale.getDefault().
				Locale.setDefault(new Locale(langageCode));
				app.setLocale(Locale.getDefault());
			}
		}
		// JavaFX は窓を出すときだけ起動する: 使用許諾の窓(同意ログがないとき)はここで、デスクトップは FxPlatform.runLater が起動する
		if (!new File(app.toReal("${APP}data/license_agreement.log")).exists()) {
			FxPlatform.startup();
		}

		ScfServerContainer serverContainer = ScfServerContainer.getInstance();
		serverContainer.addModule(new XsysServerModule());
		serverContainer.addModule(new XdtsServerModule());
		serverContainer.start();

		// The agent is set before the client module's init and start, so both already have an
		// agent to call through.
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		XsysClientModule clientModule = new XsysClientModule();
		clientModule.init();
		clientModule.start();
	}
}
