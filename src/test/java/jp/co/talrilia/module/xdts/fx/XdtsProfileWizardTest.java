/*
 * Drives XdtsProfileWizard end to end on the FX thread, against a server module initialised once
 * in a temporary app folder with a local RMI agent, so stub calls reach the server in the same
 * process. Each test goes through run, which queues the simulated user's actions and then calls
 * show or show2. The queued actions run while that call is still waiting for the wizard to close.
 * Afterwards the test reads back what the profile stub stored. The third test also collects dialog
 * texts through closeDialogs, queued just before each press of Done so that it reads and closes
 * the dialog that press raises.
 */
package jp.co.talrilia.module.xdts.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.sql.SqlConstants.DatabaseProduct;

/**
 * XdtsProfileWizard as the data source list's Add and Edit buttons open it (run under Xvfb): the
 * form is filled and Done pressed while the window waits.
 */
class XdtsProfileWizardTest {

	/**
	 * Static, so one folder serves the whole class: profiles saved by one test stay in the store
	 * seen by the others.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Runs once before all tests: the app folder is set before XsysServerModule.init, and the
	 * local agent is set before any stub call goes out.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
	}

	/**
	 * Opens the wizard (show for a new profile, show2 otherwise) and, while it waits, hands it to
	 * the user action.
	 * @return what show returned
	 */
	static XdtsProfile run(XdtsProfile profile, boolean add, Consumer<XdtsProfileWizard> user) throws Exception {
		// Completed with the wizard's return value or with whatever it throws, so a failure on the
		// FX thread reaches the test thread through get.
		CompletableFuture<XdtsProfile> result = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				XdtsProfileWizard wizard = new XdtsProfileWizard();
				// Queued before show is called, so the user actions run only once show has opened
				// the window and is waiting in it.
				Platform.runLater(() -> user.accept(wizard));
				// show for a new profile and show2 for an edit; the result is null when the wizard
				// is cancelled, as the third test expects.
				result.complete(add ? wizard.show(profile, null) : wizard.show2(profile, null));
			} catch (Throwable ex) {
				result.completeExceptionally(ex);
			}
		});
		// A wizard that never closes fails the test with a timeout after sixty seconds instead of
		// hanging it.
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Closes the message dialogs that are open, after reading their text. Runs on the FX thread. */
	static void closeDialogs(List<String> messages) {
		// Queued rather than run at once: it is called just before a button press, so it runs
		// after the dialog that press opens.
		Platform.runLater(() -> {
			// Iterates a copy, because closing a stage removes it from Window.getWindows during
			// the loop.
			for (Window window : new ArrayList<>(Window.getWindows())) {
				// Only stages whose root is a DialogPane are taken, so the wizard's own window
				// stays open; the dialog content is read as a Label.
				if (window instanceof Stage && window.getScene().getRoot() instanceof DialogPane) {
					messages.add(((Label) ((DialogPane) window.getScene().getRoot()).getContent()).getText());
					((Stage) window).close();
				}
			}
		});
	}

	@Test
	void addSavesTheFormAfterConnecting() throws Exception {
		// Every field is filled before Done; saved is what show returned, and its id is used to
		// read the stored row back.
		XdtsProfile saved = run(new XdtsProfile(), true, wizard -> {
			wizard.groupField.setText("local");
			wizard.nameField.setText("h2 by wizard");
			wizard.driverComboBox.getEditor().setText("org.h2.Driver");
			wizard.urlField.setText("jdbc:h2:mem:wizard_add");
			wizard.userField.setText("sa");
			wizard.parametersTextArea.setText("MODE=Regular");
			wizard.completionButton.fire();
		});
		XdtsProfile read = XdtsProfileStub.getInstance().getProfileById(saved.getEntityId());
		assertEquals("h2 by wizard", read.name);
		assertEquals("local", read.group);
		assertEquals("MODE=Regular", read.parameters);
		// The product id is not typed into the form; it comes from the H2 driver the wizard
		// connected with.
		assertEquals(DatabaseProduct.H2.id, read.productId);
	}

	@Test
	void editShowsTheProfileAndSavesTheChange() throws Exception {
		// Stored through the stub first, so the edit wizard opens on a saved profile that has an
		// id.
		XdtsProfile profile = new XdtsProfile();
		profile.name = "hsqldb";
		profile.driver = "org.hsqldb.jdbcDriver";
		profile.url = "jdbc:hsqldb:mem:wizard_edit";
		profile.user = "SA";
		int id = XdtsProfileStub.getInstance().putProfile(profile).getEntityId();

		// Array slots let the lambda on the FX thread hand the prefilled texts back; they are read
		// only after run returns.
		String[] shown = new String[2];
		run(XdtsProfileStub.getInstance().getProfileById(id), false, wizard -> {
			shown[0] = wizard.urlField.getText();
			shown[1] = wizard.driverComboBox.getEditor().getText();
			wizard.nameField.setText("hsqldb renamed");
			wizard.completionButton.fire();
		});
		assertEquals("jdbc:hsqldb:mem:wizard_edit", shown[0]);
		assertEquals("org.hsqldb.jdbcDriver", shown[1]);
		assertEquals("hsqldb renamed", XdtsProfileStub.getInstance().getProfileById(id).name);
	}

	@Test
	void missingNameOrWrongPasswordShowsTheMessageAndSavesNothing() throws Exception {
		// a database that needs a password
		DriverManager.getConnection("jdbc:h2:file:" + tmp.resolve("locked"), "sa", "secret").close();
		// Taken before the attempts, so the last assertion shows neither failed press saved a row.
		int count = XdtsProfileStub.getInstance().getProfileList().size();
		List<String> messages = new ArrayList<>();
		XdtsProfile result = run(new XdtsProfile(), true, wizard -> {
			wizard.driverComboBox.getEditor().setText("org.h2.Driver");
			wizard.urlField.setText("jdbc:h2:file:" + tmp.resolve("locked"));
			wizard.userField.setText("sa");
			// no name: the form is not sent
			closeDialogs(messages);
			// First press with the name empty: the wizard refuses to send the form and shows the
			// message dialog that the closeDialogs queued above reads.
			wizard.completionButton.fire();
			wizard.nameField.setText("locked");
			wizard.passwordField.setText("wrong");
			closeDialogs(messages);
			// Second press with a name and a wrong password: the wizard tries to connect, and the
			// driver's refusal is the text of the second dialog.
			wizard.completionButton.fire();
			// Cancel ends show with null, which is the result asserted below.
			wizard.cancelButton.fire();
		});
		assertNull(result);
		// Exactly two messages, one for each press of Done.
		assertEquals(2, messages.size(), messages.toString());
		// The first message names the missing field with the same word the wizard uses for it.
		assertTrue(messages.get(0).contains(XdtsWords.getInstance().dataSourceName.toPlain()), messages.get(0));
		assertTrue(messages.get(1).contains("Wrong user name or password"), messages.get(1));
		assertEquals(count, XdtsProfileStub.getInstance().getProfileList().size());
	}
}
