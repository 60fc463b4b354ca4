/*
 * Gates application startup for a desktop client module. init checks the Java runtime and, when
 * the check fails, shows an error dialog on the FX thread, polls until that dialog is dismissed,
 * and then exits with the NG code. start first calls licenseAgreement, which blocks on the shared
 * monitor field while the JavaFX thread shows the license pane. It then calls serverMode, which
 * reads command-line arguments. Only when both let it continue does it choose a desktop pane class
 * from the type property and show that pane reflectively on the FX thread.
 */
package jp.co.talrilia.module.xsys.client;

import java.io.File;
import java.nio.charset.Charset;

import javafx.application.Platform;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.app.common.AfbLogUtil;
import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcArgumentUtil;
import jp.co.talrilia.base.util.BcEncoder;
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

/**
 * Client module. init refuses a runtime older than Java 1.8. start requires license acceptance,
 * then either runs a headless CSV comparison in server mode or opens a desktop pane.
 */
public class XsysClientModule extends ScfAbstractClientModule {
	/**
	 * Shared between the calling thread and the FX or helper threads: one side locks it, another
	 * unlocks it, and sync is used to wait for that unlock before a result is read.
	 */
	public BcMonitor monitor = new BcMonitor();
	/**
	 * Written on the FX thread by the license pane's answer and read by licenseAgreement only
	 * after monitor.sync returns.
	 */
	boolean licenseAgreement;
	
	/** {@inheritDoc} */
	@Override
	public void init() throws Exception {
		String javaVersion = BcRuntimeUtil.getJavaVersion();
		boolean doExit = false;
		// This local monitor hides the field. Only the dialog below unlocks it, so on Java 1.8 or later it
		// is never locked and the wait loop ends at once.
		final BcMonitor monitor = new BcMonitor();
		// Java 1.8 以上かどうか
		if(!BcRuntimeUtil.isJava_1_8()) {
			doExit = true;
			// Locked before the dialog is queued, so the poll loop below keeps waiting until the
			// dialog's run method calls unLock.
			monitor.lock();
			final String msg = String.format("本アプリケーションは Java %s では稼動しません。", javaVersion);
			FxPlatform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						FxOptionPane.showMessageDialog(msg, BcWords.getInstance().error, 0);
						monitor.unLock();
					} catch(Exception ex) {
						BcLogUtil.error(ex);
					}
				}
			});
		}

		// will block
		while(true) {
			if(!monitor.isLock()) {
				break;
			} else {
				Thread.sleep(1000);
			}
		}
		if(doExit) {
			// Reached only after the error dialog has been closed, so the user sees the message
			// before the JVM ends.
			System.exit(AfbConstants.ExitCode.NG.code);
		}
	}
	
	@Override
	public void start() throws Exception {
		// Returns true at once when an earlier acceptance was logged; otherwise it blocks until
		// the license pane answers.
		boolean isAgreement = licenseAgreement();
		if (!isAgreement) {
			// Declining the license still exits with the OK code, not NG.
			AfbApplication.getInstance().exit(AfbConstants.ExitCode.OK.code);
			return;
		}
		if (serverMode()) {
			// In server mode the CSV comparison has already run inside serverMode, so the process
			// ends without showing any UI.
			AfbApplication.getInstance().exit(AfbConstants.ExitCode.OK.code);
			return;
		}
		IswgTablePanel.printButtonEnabled = false;
		
		
		AfbApplication application = AfbApplication.getInstance();
		String type = application.properties.getProperty("type");
		String desktopClassName = XsysDesktopPane.class.getName();
		String method = "show2";
		// Example: type "csv_diffex" opens TbcpDesktopPane; any other value, or no type property
		// at all, keeps XsysDesktopPane.
		if (XsysConstants.AppType.CsvDiffex.appType.equals(type)) {
			desktopClassName = TbcpDesktopPane.class.getName();
		}
		// Copied into a final local because the anonymous Runnable can capture only effectively
		// final variables, and desktopClassName is reassigned above.
		final String desktopClassName2 = desktopClassName;
		
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Looks up the class by name and calls its show2 method through BcReflectUtil;
					// a failure is only logged, leaving no pane open.
					BcReflectUtil.invoke(desktopClassName2, method);
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});

	}
	
	/**
	 * Returns true when the agreement log file exists or when the user accepts in the license
	 * pane. Acceptance creates that log, so the pane is shown only until the first acceptance.
	 */
	protected boolean licenseAgreement() throws Exception {
		String vPath = "${APP}data/license_agreement.log";
		String rPath = AfbApplication.getInstance().toReal(vPath);
		File agreementLogFile = new File(rPath);
		
		getLogger().debug("agreementLogFile=" + agreementLogFile.getPath());

		if (agreementLogFile.exists()) {
			return true;
		}

		// Locked before the pane is queued so that monitor.sync below waits for the FX thread's
		// unLock.
		monitor.lock();
		vPath = "${APP}ソフトウェア使用許諾契約書.txt";
		rPath = AfbApplication.getInstance().toReal(vPath);
		File licenseFile = new File(rPath);
		// The license text's encoding is detected rather than assumed, and the same charset is
		// reused later to write the agreement log.
		String charsetName = BcEncoder.detectEncoding(licenseFile);
		Charset charset = Charset.forName(charsetName);
		final StringBuilder licenseStrBuf = BcFileUtil.readAsStringBuilder(new File(rPath), charset);

		// Keeps the JavaFX runtime alive after the license window closes, since the desktop pane
		// is opened later on the same platform.
		Platform.setImplicitExit(false);

		 Platform.runLater(() -> System.out.println("Inside Platform.runLater()"));
		 
		 // JavaFXスレッドでUI処理
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XsysLicensePane licensePane = new XsysLicensePane();
					licensePane.textArea.setText(licenseStrBuf.toString());
					licenseAgreement = licensePane.show(null);
					monitor.unLock();
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		});
		
		// Blocks the calling thread until the pane's run method unlocks the monitor, after which
		// licenseAgreement holds the user's answer.
		monitor.sync();

		if (licenseAgreement) {
			StringBuilder agreementLog = new StringBuilder();
			// The log holds the acceptance time to the millisecond, a line separator, then the JVM
			// information string.
			agreementLog.append(BcTimeUtil.toString(BcTimeUtil.createCalendar(), "yyyy/MM/dd HH:mm:ss.SSS"));
			agreementLog.append(BcRuntimeUtil.lineSeparator);
			agreementLog.append(AfbLogUtil.jvmInfo());
			// Creates the data directory when it is absent, so save does not fail on a first run.
			BcFileUtil.makeParent(agreementLogFile);
			BcFileUtil.save(agreementLogFile, agreementLog.toString(), charset);
			return true;
		}
		return false;
	}
	
	/**
	 * Hands the shared monitor to XupdChacker and waits on it with sync before returning the
	 * checker's exit code.
	 */
	protected int chackUpdate() throws Exception {
		XupdChacker xupdChacker = new XupdChacker();
		int exitCode = xupdChacker.check(monitor);
		monitor.sync();
		return exitCode;
	}
	
	protected void advertisement() throws Exception {
		AdvmAdvertisementManager advertisementManager = new AdvmAdvertisementManager();
		advertisementManager.setAdvertisementTask(new AdvmAdvertisementTask());
		try {
			advertisementManager.checkBootConfig(monitor);
			monitor.sync();
			// Both limits are set to -1 only when the boot check and the wait both complete
			// without an exception.
			XdtsConstants.LIMIT_tableCount = -1;
			XdtsConstants.LIMIT_recordCount = -1;
		} catch (Exception ex) {
			// Unlocked on failure so that any thread waiting on the shared monitor is not left
			// blocked.
			monitor.unLock();
			getLogger().error(ex);
		}
	}

	protected void handleException(Throwable throwable) {
		SwgUtil.getExceptionHandler().handleException(throwable, this);
	}

	/**
	 * Returns false as soon as the server argument does not parse as true, leaving start to open
	 * the UI. Otherwise it reads both file paths and the workbook and comment flags, runs
	 * TbcpCsvComparator on the two files, and returns true.
	 */
	protected boolean serverMode() throws Exception {
		// 起動パラメータ
		String[] mainArgs = AfbApplication.getInstance().getMainArguments();
		// サーバモード
		String tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, ScfConstants.AppArg.server.value);
		boolean server = BcBooleanUtil.parseBoolean(tmpStr);
		getLogger().info("server=" + server);
		if(!server) {
			return server;
		}
		
		// file1
		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.file1.value);
		getLogger().info("file1=" + tmpStr);
		File file1 = new File(tmpStr);
		// file2
		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.file2.value);
		getLogger().info("file2=" + tmpStr);
		File file2 = new File(tmpStr);
		// 比較オプション
		TbcpCondition condition = TbcpUtil.createCondition();
		// workbook
		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.workbook.value);
		condition.workbook = BcBooleanUtil.parseBoolean(tmpStr);
		getLogger().info("condition.workbook=" + condition.workbook);
		// comment
		tmpStr = BcArgumentUtil.getArgumentValue(mainArgs, XsysConstants.AppArg.comment.value);
		condition.comment = BcBooleanUtil.parseBoolean(tmpStr);
		// csv 比較
		TbcpCsvComparator csvComparator = new TbcpCsvComparator();
		csvComparator.condition = condition;
		// Runs on the calling thread; an exception here propagates out of start before either exit
		// call.
		csvComparator.compare(file1, file2);
		return server;
	}
}
