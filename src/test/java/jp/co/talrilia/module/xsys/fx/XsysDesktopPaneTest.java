/*
 * Drives the DB Tool desktop in this JVM. Setup: the application, an English general.xml, both
 * server modules, a local RMI agent and one saved H2 profile. The test then checks the title and
 * that the profile is listed, reads the Window menu, switches to Japanese, opens About, opens a
 * saved user's window, and ends with Exit. Every scene-graph access goes through fx, which posts a
 * Callable with runLater and blocks the test thread for its result. waitForWindow and press find
 * dialogs and click their buttons by text. The steps share one desktop instance, and Exit comes
 * last because it hides the stage.
 */
package jp.co.talrilia.module.xsys.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcInstanceManager;
import jp.co.talrilia.base.xml.BcXmlUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.server.XdtsServerModule;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.model.XsysUser;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.module.xsys.stub.XsysUserStub;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * The DB Tool desktop: its title, the data source list loaded from xdts_profile, the Window menu's Language (written to
 * general.xml), About, and Exit after the confirmation.
 */
class XsysDesktopPaneTest {

	@TempDir
	static Path tmp;

	/**
	 * Blocks up to 60 seconds for the callable's result. An exception thrown on the FX thread
	 * comes back here inside an ExecutionException, so an FX-side failure fails the test. It must
	 * not be called from the FX thread, which would then wait on itself.
	 */
	static <T> T fx(Callable<T> callable) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable th) {
				future.completeExceptionally(th);
			}
		});
		return future.get(60, TimeUnit.SECONDS);
	}

	/** waits until a window other than the desktop shows a node with the text, and returns that window */
	static Window waitForWindow(Window desktop, String text) throws Exception {
		// Up to 150 tries 200 ms apart, about 30 seconds in all.
		for (int i = 0; i < 150; i++) {
			Window found = fx(() -> {
				for (Window window : Window.getWindows()) {
					// The desktop itself is skipped so its own labels never match; a window counts
					// if any of its Labeled texts contains the search text.
					if (window != desktop && window.isShowing() && !texts(window.getScene().getRoot()).stream()
							.filter(t -> t.contains(text)).collect(Collectors.toList()).isEmpty()) {
						return window;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no window shows " + text);
	}

	/**
	 * Returns the non-null texts of every Labeled node under root, such as labels and buttons.
	 */
	static List<String> texts(Node root) {
		return root.lookupAll("*").stream().filter(n -> n instanceof Labeled).map(n -> ((Labeled) n).getText())
				.filter(t -> t != null).collect(Collectors.toList());
	}

	/**
	 * Fires every button in the window whose text equals buttonText exactly, then returns once
	 * that FX pass has run.
	 */
	static void press(Window window, String buttonText) throws Exception {
		fx(() -> {
			for (Node node : window.getScene().getRoot().lookupAll(".button")) {
				if (buttonText.equals(((Button) node).getText())) {
					((Button) node).fire();
				}
			}
			return null;
		});
	}

	@Test
	void theDesktopListsTheDataSourcesAndItsWindowMenuWorks() throws Exception {
		AfbApplication app = AfbApplication.getInstance();
		app.setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// appName is the title the stage is checked for below, and the About dialog is later found
		// by it.
		app.getApplicationContext().appName = "DB Tool";
		app.properties.setProperty("type", XsysConstants.AppType.DatabaseClient.appType);
		Path general = tmp.resolve("app/config/general.xml");
		Files.createDirectories(general.getParent());
		// The file starts at en, so the Japanese switch below shows up as the same element
		// becoming ja.
		Files.writeString(general, "<general><langageCode>en</langageCode></general>", StandardCharsets.UTF_8);
		app.setGeneralConfig(BcXmlUtil.createDocument(general.toFile()));
		new XsysServerModule().init();
		new XdtsServerModule().init();
		// The agent must be in place before XdtsProfileStub is used, so the saved profile and the
		// desktop's list go through the modules initialised above.
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		XdtsProfile profile = new XdtsProfile();
		profile.name = "desktop db";
		profile.driver = "org.h2.Driver";
		profile.url = "jdbc:h2:mem:desktop";
		profile.user = "sa";
		profile.password = "";
		XdtsProfileStub.getInstance().putProfile(profile);

		// show2 and getInstance run in one FX pass, so the instance returned is the one just
		// shown.
		XsysDesktopPane desktop = fx(() -> {
			XsysDesktopPane.show2();
			return XsysDesktopPane.getInstance();
		});
		Window stage = fx(() -> desktop.getScene().getWindow());
		assertEquals("DB Tool", fx(() -> ((javafx.stage.Stage) stage).getTitle()));
		// The table fills after the window is shown, so this polls up to 100 times, 200 ms apart.
		for (int i = 0; i < 100 && !fx(() -> listed(desktop, "desktop db")); i++) {
			Thread.sleep(200);
		}
		assertTrue(fx(() -> listed(desktop, "desktop db")));
		// The first menu of the bar is taken as the Window menu. Its items must read About, Exit,
		// Language, WEB Server, and the indexes 0 and 1 below rely on that order.
		Menu windowMenu = fx(() -> ((MenuBar) desktop.lookup(".menu-bar")).getMenus().get(0));
		assertEquals(List.of("About", "Exit", "Language", "WEB Server"),
				fx(() -> windowMenu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList())));

		// The Japanese item brings up a dialog mentioning restart; after OK, general.xml must hold
		// ja.
		FxPlatform.runLater(() -> desktop.japaneseMenuItem.fire());
		press(waitForWindow(stage, "restart"), "OK");
		assertTrue(Files.readString(general).contains("<langageCode>ja</langageCode>"));

		// Item 0 is About; its dialog is found by the app name and closed with Close.
		FxPlatform.runLater(() -> windowMenu.getItems().get(0).fire());
		press(waitForWindow(stage, "DB Tool"), "Close");

		// a saved user opens in the user window
		XsysUser user = new XsysUser();
		user.userName = "hanako";
		// putUser returns the saved user, whose id is used both to open the pane and to look it
		// up.
		int userId = XsysUserStub.getInstance().putUser(user).id;
		FxPlatform.runLater(() -> {
			try {
				XsysUserPane.show2(userId, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		XsysUserPane userPane = null;
		// The pane is looked up in BcInstanceManager under its class and the user id, polling up
		// to 100 times, 100 ms apart, until it is registered.
		for (int i = 0; i < 100 && userPane == null; i++) {
			Thread.sleep(100);
			userPane = (XsysUserPane) BcInstanceManager.getInstance().get(XsysUserPane.class, userId);
		}
		assertNotNull(userPane);
		// userPane is reassigned in the loop, so a final copy is needed inside the lambdas.
		XsysUserPane shownPane = userPane;
		assertEquals("hanako", fx(() -> shownPane.userNameField.getText()));
		fx(() -> {
			shownPane.close();
			return null;
		});

		// Item 1 is Exit; its confirmation contains "exit", and Yes confirms it.
		FxPlatform.runLater(() -> windowMenu.getItems().get(1).fire());
		press(waitForWindow(stage, "exit"), "Yes");
		// Hiding the stage can lag behind the press, so this polls up to 50 times, 100 ms apart.
		for (int i = 0; i < 50 && fx(() -> stage.isShowing()); i++) {
			Thread.sleep(100);
		}
		assertFalse(fx(() -> stage.isShowing()));
		assertEquals(0, app.getExitCode());
	}

	/**
	 * Each TableView is checked two ways: a row whose toString contains the name, or a rendered
	 * cell whose text equals it exactly. The name matches whether it appears in the row object's
	 * text or only in a cell.
	 */
	static boolean listed(XsysDesktopPane desktop, String name) {
		for (Node node : desktop.lookupAll(".table-view")) {
			for (Object row : ((TableView<?>) node).getItems()) {
				if (row != null && row.toString().contains(name)) {
					return true;
				}
			}
			// Cells found by the table-cell style class are cast to Labeled, as TableCell is one.
			if (node.lookupAll(".table-cell").stream().anyMatch(c -> name.equals(((Labeled) c).getText()))) {
				return true;
			}
		}
		return false;
	}
}
