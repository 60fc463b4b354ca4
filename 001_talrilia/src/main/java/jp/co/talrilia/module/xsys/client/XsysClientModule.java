/*
 * Client entry module that gates startup. init stops the process unless it is running on Java 1.8.
 * start requires a recorded license agreement, then either runs a headless CSV comparison from
 * command-line arguments or opens a desktop pane on the FX thread. Results from the FX thread come
 * back to the calling thread through BcMonitor lock, unLock and either sync or polling.
 */
package jp.co.talrilia.module.xsys.client;

import java.io.File;
import java.nio.charset.Charset;

import javafx.application.Platform;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.app.common.AfbLogUtil;
import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcArgumentUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcEncoder;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.module.advm.client.AdvmAdvertisementManager;
import jp.co.talrilia.module.advm.client.AdvmAdvertisementTask;
import jp.co.talrilia.module.tbcp.common.TbcpCondition;
import jp.co.talrilia.module.tbcp.common.TbcpCsvComparator;
import jp.co.talrilia.module.tbcp.common.TbcpUtil;
import jp.co.talrilia.module.tbcp.fx.TbcpDesktopPane;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.fx.XsysDesktopPane;
import jp.co.talrilia.module.xsys.fx.XsysLicensePane;
import jp.co.talrilia.module.xupd.client.XupdChacker;
import jp.co.talrilia.scf.client.ScfAbstractClientModule;
import jp.co.talrilia.scf.common.ScfConstants;
import jp.co.talrilia.scf5.swg.IswgTablePanel;
import jp.co.talrilia.swing.SwgUtil;

public class XsysClientModule extends ScfAbstractClientModule {

	/**
	 * Shared with the license dialog task and with the update and advertisement checks, which
	 * receive it to hand results between the FX thread and this thread.
	 */
	public BcMonitor monitor = new BcMonitor();

	boolean licenseAgreement;

	@Override
	public void init() throws Exception {
		String javaVersion = BcRuntimeUtil.getJavaVersion();
		boolean doExit = false;
		// The version check uses this local monitor, not the field. It is locked only when the
		// version is wrong, so on Java 1.8 the wait loop below ends on its first pass.
		final BcMonitor monitor = new BcMonitor();
		if (!BcRuntimeUtil.isJava_1_8()) {
			doExit = true;
			monitor.lock();
			final String msg = String.format("本アプリケーションは Java %s では稼動しません。",  javaVersion);
			FxPlatform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						FxOptionPane.showMessageDialog(msg, BcWords.getInstance().error, 0);
						monitor.unLock();
					} catch (Exception ex) {
						BcLogUtil.error(ex);
					}
				}
			});
		}
		// Polls once per second until the dialog task unlocks the monitor, then exits with the NG
		// code if the version check failed.
		while (true) {
			if (!monitor.isLock()) {
				if (doExit) {
					System.exit(AfbConstants.ExitCode.NG.code);
				}
				break;
			}
			Thread.sleep(1000L);
		}
	}

	@Override
	public void start() throws Exception {

		// The license gate runs before server mode, so even a headless comparison needs an
		// agreement log or an accepted dialog.
		boolean isAgreement = this.licenseAgreement();
		if (!isAgreement) {
			AfbApplication.getInstance().exit(AfbConstants.ExitCode.OK.code);
			return;
		}

		// In server mode the comparison has already run inside serverMode, so the application
		// exits with OK instead of opening a window.
		boolean isServer = this.serverMode();
		if (isServer) {
			AfbApplication.getInstance().exit(AfbConstants.ExitCode.OK.code);
			return;
		}

		IswgTablePanel.printButtonEnabled=false;

		//----------------------
		// 通常の処理
		//----------------------
		final String method = "show2";

		AfbApplication application = AfbApplication.getInstance();
		// The "type" property picks the desktop: the CsvDiffex app type opens TbcpDesktopPane, and
		// any other or missing value opens XsysDesktopPane.
		String appType = application.properties.getProperty("type");
		String desktopClassName = XsysDesktopPane.class.getName();
		if (XsysConstants.AppType.CsvDiffex.appType.equals(appType)) {
			desktopClassName = TbcpDesktopPane.class.getName();
		}

		final String desktopClass = desktopClassName;
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// show2 is called by name on the chosen class on the FX thread; failures are
					// logged, not rethrown.
					BcReflectUtil.invoke(desktopClass, method);
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});
	}

	/**
	 * 使用許諾契約を表示します。
	 */
	protected boolean licenseAgreement() throws Exception {

		//------------------------------------------------------------
		// ログファイルの存在有無を確認します。
		//------------------------------------------------------------
		String vPath = "${APP}data/license_agreement.log";
		String rPath = AfbApplication.getInstance().toReal(vPath);
		File agreementLogFile = new File(rPath);
		this.getLogger().debug("agreementLogFile=" + agreementLogFile.getPath());
		if (agreementLogFile.exists()) {
			return true;
		}

		//------------------------------------------------------------
		// 使用許諾契約書を表示します。
		//------------------------------------------------------------
		this.monitor.lock();
		vPath = "${APP}ソフトウェア使用許諾契約書.txt";
		rPath = AfbApplication.getInstance().toReal(vPath);
		File licenseFile = new File(rPath);
		// The license text is read with the encoding detected from the file, and the same charset
		// is later used to write the agreement log.
		String charsetName = BcEncoder.detectEncoding(licenseFile);
		final Charset charset = Charset.forName(charsetName);
		final StringBuilder licenseStrBuf = BcFileUtil.readAsStringBuilder(new File(rPath), charset);

		// Keeps the JavaFX runtime alive after the license window closes, so the desktop pane can
		// still be shown afterwards.
		Platform.setImplicitExit(false);
		Platform.runLater(() -> System.out.println("Inside Platform.runLater()"));
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XsysLicensePane licensePane = new XsysLicensePane();
					licensePane.textArea.setText(licenseStrBuf.toString());
					// The pane's result is stored before unLock, so this thread reads it only
					// after sync returns.
					licenseAgreement = licensePane.show(null);
					monitor.unLock();
				} catch (Exception ex) {
					XsysClientModule.this.handleException(ex);
				}
			}
		});
		this.monitor.sync();

		if (this.licenseAgreement) {
			StringBuilder agreementLog = new StringBuilder();
			// The log holds the agreement time in yyyy/MM/dd HH:mm:ss.SSS form, a line separator
			// and the JVM information; its parent directory is created first, and its existence
			// skips the dialog on later starts.
			agreementLog.append(BcTimeUtil.toString(BcTimeUtil.createCalendar(), "yyyy/MM/dd HH:mm:ss.SSS"));
			agreementLog.append(BcRuntimeUtil.lineSeparator);
			agreementLog.append(AfbLogUtil.jvmInfo());
			BcFileUtil.makeParent(agreementLogFile);
			BcFileUtil.save(agreementLogFile, agreementLog.toString(), charset);
			return true;
		} else {
			return false;
		}
	}

	protected int chackUpdate() throws Exception {
		XupdChacker xupdChacker = new XupdChacker();
		int exitCode = xupdChacker.check(this.monitor);
		this.monitor.sync();
		return exitCode;
	}

	protected void advertisement() throws Exception {
		AdvmAdvertisementManager advertisementManager = new AdvmAdvertisementManager();
		advertisementManager.setAdvertisementTask(new AdvmAdvertisementTask());
		try {
			advertisementManager.checkBootConfig(this.monitor);
			this.monitor.sync();
			// Both limits are set to -1 only when the boot check and the sync finish without an
			// exception; on failure the monitor is unlocked and the error is logged.
			XdtsConstants.LIMIT_tableCount = -1;
			XdtsConstants.LIMIT_recordCount = -1;
		} catch (Exception ex) {
			this.monitor.unLock();
			this.getLogger().error(ex);
		}
	}

	protected void handleException(Throwable throwable) {
		SwgUtil.getExceptionHandler().handleException(throwable, this);
	}

	/**
	 * サーバーモード時、引数で指定されたCSVファイルを比較します。
	 */
	protected boolean serverMode() throws Exception {

		String[] mainArgs = AfbApplication.getInstance().getMainArguments();
		// The server argument is parsed as a boolean; when it is false the method returns before
		// any CSV work.
		String tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, ScfConstants.AppArg.server.value);
		boolean isServer = BcBooleanUtil.parseBoolean(tmpStr);

		this.getLogger().info("server=" + isServer);

		if (!isServer) {
			return isServer;
		}

		TbcpCondition condition = TbcpUtil.createCondition();

		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.if1.value);
		this.getLogger().info("if1=" + tmpStr);
		File file1 = new File(tmpStr);

		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.if2.value);
		this.getLogger().info("if2=" + tmpStr);
		File file2 = new File(tmpStr);

		// of1 and of2 are checked for presence separately from their values. A flag that is
		// present with an empty value still sets the workbook option but leaves the destination
		// file as TbcpUtil created it.
		if (BcCollectionUtil.getArrayIndex(XsysConstants.AppArg.of1.value, mainArgs) >= 0) {
			condition.workbook1 = true;
			tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.of1.value);
			if (!BcStringUtil.isEmpty(tmpStr)) {
				condition.destFile1 = new File(tmpStr);
			}
		}

		if (BcCollectionUtil.getArrayIndex(XsysConstants.AppArg.of2.value, mainArgs) >= 0) {
			condition.workbook2 = true;
			tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.of2.value);
			if (!BcStringUtil.isEmpty(tmpStr)) {
				condition.destFile2 = new File(tmpStr);
			}
		}

		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.comment.value);
		condition.comment = BcBooleanUtil.parseBoolean(tmpStr);

		TbcpCsvComparator csvComparator = new TbcpCsvComparator();
		csvComparator.condition = condition;
		csvComparator.compare(file1, file2);

		return isServer;
	}
}
