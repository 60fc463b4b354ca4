/*
 * Starts a Java parser pane that is looked up by class name at run time, after an init check that
 * shows a Swing dialog and ends the JVM with -1 when BcRuntimeUtil.isJava_1_8 returns false.
 */
package jp.co.talrilia.module.xsys.client;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.scf.client.ScfAbstractClientModule;
import jp.co.talrilia.swing.SwgOptionPane;

/**
 * Variant module that opens the Java parser pane. Like the main module, init refuses a runtime
 * older than Java 1.8.
 */
public class XsysClientModule_Parser extends ScfAbstractClientModule {
	BcMonitor monitor = new BcMonitor();
	boolean licenseAgreement;
	
	/** {@inheritDoc} */
	@Override
	public void init() throws Exception {
		String javaVersion = BcRuntimeUtil.getJavaVersion();
		if (!BcRuntimeUtil.isJava_1_8()) {
			String msg = "本アプリケーションは Java 1.8 以外では稼動しません。採用された環境は " + javaVersion + " です。";
			SwgOptionPane.showMessageDialog(null, msg, BcWords.getInstance().error, 0);
			System.exit(-1);
		}
	}
	
	@Override
	public void start() throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The pane class is named only as a string, so a missing class surfaces here
					// at run time and is only logged.
					BcReflectUtil.invoke("ext.module.xjps.fx.XjpsJavaParserPane", "show");
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});
	}
}
