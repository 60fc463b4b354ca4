/*
 * Client module that, when not on Java 1.8, shows a Swing error dialog naming the running version
 * and exits with -1; otherwise start opens the Java parser pane.
 */
package jp.co.talrilia.module.xsys.client;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.scf.client.ScfAbstractClientModule;
import jp.co.talrilia.swing.SwgOptionPane;

public class XsysClientModule_Parser extends ScfAbstractClientModule {

	BcMonitor monitor = new BcMonitor();

	boolean licenseAgreement;

	@Override
	public void init() throws Exception {
		String javaVersion = BcRuntimeUtil.getJavaVersion();
		if (!BcRuntimeUtil.isJava_1_8()) {
			String msg = "本アプリケーションは Java 1.8 以外では稼動しません。採用された環境は "+javaVersion+" です。";
			SwgOptionPane.showMessageDialog(null, msg, BcWords.getInstance().error, 0);
			System.exit(-1);
		}
	}

	@Override
	public void start() throws Exception {

		//----------------------
		// 通常の処理
		//----------------------
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The pane class is loaded and its show method is called by name on the FX
					// thread; any failure is logged.
					BcReflectUtil.invoke("ext.module.xjps.fx.XjpsJavaParserPane", "show");
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});
	}
}
