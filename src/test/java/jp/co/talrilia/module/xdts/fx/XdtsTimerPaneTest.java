/*
 * Checks that saving a new timer in XdtsTimerPane stores it and closes its window. Showing the
 * pane's stage blocks the FX task that calls it until the window closes. For that reason the pane
 * reaches the test thread through a runLater queued before show. A second FX task then fills the
 * form, presses Save and records whether the stage is still showing. Once show returns, the timer
 * is read back through XdtsTimerDAO on the main session and listed through an RMI request.
 */
package jp.co.talrilia.module.xdts.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.dao.XdtsTimerDAO;
import jp.co.talrilia.module.xdts.model.XdtsTimer;
import jp.co.talrilia.module.xdts.rmo.XdtsTimerRMO;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * A new timer typed into XdtsTimerPane (the timer list's Add) is saved through XdtsTimerStub into
 * xdts_timer, closes the window, and appears in XdtsTimerRMO.list.
 */
class XdtsTimerPaneTest {

	/**
	 * Per test, not static, so this test gets its own empty app folder.
	 */
	@TempDir
	Path tmp;

	@Test
	void savedTimerIsStoredAndListed() throws Exception {
		// The app folder is set before init, and the local agent lets the RMI request at the end
		// run in the same process.
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());

		CompletableFuture<XdtsTimerPane> opened = new CompletableFuture<>();
		CompletableFuture<Void> closed = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				XdtsTimerPane pane = new XdtsTimerPane();
				// Queued before show, so it runs only once the window is open and show is waiting,
				// and then hands the pane to the test thread.
				FxPlatform.runLater(() -> opened.complete(pane));
				// blocks (nested event loop) until the window closes
				pane.stagePane.show(null, "Timer");
				// Reached only after the window closes; closed.get below waits for this.
				closed.complete(null);
			} catch (Throwable ex) {
				// Both futures fail, so neither get on the test thread waits out its timeout.
				opened.completeExceptionally(ex);
				closed.completeExceptionally(ex);
			}
		});
		XdtsTimerPane pane = opened.get(20, TimeUnit.SECONDS);
		CompletableFuture<Boolean> showing = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			pane.nameField.setText("nightly report");
			pane.startDateField.setValue(LocalDate.of(2030, 1, 2));
			pane.startTimeField.setText("03:30");
			pane.saveButton.fire();
			// Read right after fire in the same FX task, so false means the stage was already
			// hidden when fire returned.
			showing.complete(pane.stagePane.getStage().isShowing());
		});
		assertFalse(showing.get(20, TimeUnit.SECONDS));
		// Waits for show to return before the database is read.
		closed.get(20, TimeUnit.SECONDS);

		// The timer was saved to the session factory named "main"; pane.timer holds the id it got.
		try (DtsSession session = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main").createSession(this)) {
			XdtsTimer timer = XdtsTimerDAO.getInstance().getById(session, pane.timer.id);
			assertEquals("nightly report", timer.name);
			// The year and the "03:30" text must come back as the year, hour 3 and minute 30 of
			// the stored start.
			Calendar start = timer.startDateTime;
			assertEquals(2030, start.get(Calendar.YEAR));
			assertEquals(3, start.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, start.get(Calendar.MINUTE));
		}

		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsTimerRMO.class.getName());
		rmiReq.setMethodName(XdtsTimerRMO.Method.list.getMethodName());
		// Expects 1 under tb_rs, matching the single timer saved into this test's fresh app
		// folder.
		assertEquals(1, ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getObject("tb_rs"));
	}
}
