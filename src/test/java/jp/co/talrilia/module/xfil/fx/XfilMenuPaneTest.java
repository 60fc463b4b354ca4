/*
 * Drives the filer's JavaFX and Swing screens from the test thread. onFx runs work on the FX
 * thread and blocks until it returns, and polling loops with 20-second deadlines wait for windows
 * and lists that fill in later. Each test points the application at its own temporary app folder,
 * and two of them start the server module with an in-process agent before any screen asks for
 * data. The Swing list window is found by scanning open frames, and real mouse double clicks are
 * sent with Robot, which needs a display.
 */
package jp.co.talrilia.module.xfil.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.viewer.FxxContentNode;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.XfilAnalysisResult;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import jp.co.talrilia.module.xfil.server.XfilCrawlTest;
import jp.co.talrilia.module.xfil.stub.XfilFileHandleConfigStub;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.fx.XsysMenuPane;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.swing.SwgButton;
import jp.co.talrilia.swing.SwgTableView;

/**
 * Job 5 of the filer: the movie_filer desktop (XsysMenuPane) holds XfilMenuPane, whose menu opens the file tree,
 * where a folder chosen in the tree is shown file by file in the explorer; files dropped on the pane are queued for
 * the index. Each Add in the file handler settings opens the handler selection; a double click on a row of the
 * settings list opens that setting.
 */
class XfilMenuPaneTest {

	/**
	 * An instance field, so each test gets an empty folder and its own app data.
	 */
	@TempDir
	Path tmp;

	/**
	 * If the callable throws, get throws an ExecutionException wrapping it. If nothing finishes
	 * within 30 seconds, get throws a TimeoutException, so a stuck FX thread fails the test
	 * instead of hanging it.
	 */
	static <T> T onFx(Callable<T> callable) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable ex) {
				future.completeExceptionally(ex);
			}
		});
		return future.get(30, TimeUnit.SECONDS);
	}

	/** the child of a tree item that shows the file name */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static TreeItem child(TreeItem parent, String name) {
		// Only items whose value is an XfilUriWrap are compared, by the entity's name; the first
		// match is returned.
		for (TreeItem item : (List<TreeItem>) parent.getChildren()) {
			if (item.getValue() instanceof XfilUriWrap && name.equals(((XfilUriWrap) item.getValue()).uriEntity.name)) {
				return item;
			}
		}
		// The failure lists the children, so a wrong walk shows where it stopped.
		throw new AssertionError(name + " not in " + parent.getChildren());
	}

	@Test
	@SuppressWarnings("rawtypes")
	void desktopOpensTheFileTreeAndQueuesDroppedFiles() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// The app type must be set before the module starts and the desktop is built.
		AfbApplication.getInstance().properties.setProperty("type", XsysConstants.AppType.MovieFiler.appType);
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		Path folder = Files.createDirectories(tmp.resolve("photos"));
		Files.writeString(folder.resolve("a.txt"), "a");
		Files.writeString(folder.resolve("b.txt"), "b");
		// an entry whose details cannot be read (a link to nothing) is left out; the files listed after it still show
		Path link = Files.createSymbolicLink(folder.resolve("gone.lnk"), folder.resolve("missing"));

		XfilMenuPane menuPane = onFx(() -> {
			XsysMenuPane desktop = new XsysMenuPane();
			MenuBar menuBar = new MenuBar();
			desktop.setMenu(menuBar);
			// The first menu is the filer's; its items are checked in order.
			Menu filerMenu = menuBar.getMenus().get(0);
			List<String> items = new ArrayList<>();
			for (MenuItem item : filerMenu.getItems()) {
				items.add(item.getText());
			}
			assertEquals(List.of("File handler settings", "File tree"), items);
			return (XfilMenuPane) desktop.getCenter();
		});

		// the file tree: from the file system root down to the folder, then its files in the explorer
		onFx(() -> {
			menuPane.fileTreeMenuItem.fire();
			// The walk starts at the root's second child. Iterating a Path gives its name parts
			// without the root, so each part expands the current item and steps down to the child
			// of that name.
			TreeItem item = (TreeItem) menuPane.fileTreePane.treeView.getRoot().getChildren().get(1);
			for (Path name : folder) {
				item.setExpanded(true);
				item = child(item, name.toString());
			}
			menuPane.fileTreePane.treeView.getSelectionModel().select(item);
			return null;
		});
		List<String> names = new ArrayList<>();
		long end = System.currentTimeMillis() + 20_000;
		// The explorer fills in later, so this polls every 200 ms for up to 20 seconds. Names are
		// sorted because node order is not fixed, and an exact match shows the broken link was
		// left out.
		while (names.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			names = onFx(() -> {
				List<String> list = new ArrayList<>();
				for (Node node : ((FlowPane) menuPane.fileTreePane.explorerPane.multiTouchViewPane1.getContent()).getChildren()) {
					list.add(((FxxContentNode) node).text.getText());
				}
				list.sort(null);
				return list;
			});
		}
		assertEquals(List.of("a.txt", "b.txt"), names);
		// The link is removed before crawling.
		Files.delete(link);

		// dropped files and folders are queued for the index as one crawler
		XfilAnalysisResult result = menuPane.crawl(List.of(folder.toFile(), folder.resolve("a.txt").toFile()));
		assertEquals(2, result.targetCount);
		assertTrue(result.crawlerId > 0);
		XfilCrawlTest.awaitIdle();
	}

	@Test
	void eachAddOfTheFileHandlerSettingsOpensTheHandlerSelection() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// The pane is built and shown on the FX thread.
		XfilFileHandlerConfigPane pane = onFx(() -> {
			XfilFileHandlerConfigPane p = new XfilFileHandlerConfigPane();
			p.show(0);
			return p;
		});
		// the same selection window is shown again on each Add; its first handler is chosen
		for (int i = 0; i < 3; i++) {
			// Queued without waiting; the loop below polls for the selection window instead.
			FxPlatform.runLater(() -> pane.addButton.fire());
			long end = System.currentTimeMillis() + 20_000;
			// Polls until the selection pane exists and its stage is showing, or 20 seconds pass.
			while (!onFx(() -> pane.filerHandlerSelectionPane != null && pane.filerHandlerSelectionPane.getStage() != null
					&& pane.filerHandlerSelectionPane.getStage().isShowing()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			// Each round picks the first handler, so three rounds leave three rows.
			onFx(() -> {
				((Button) pane.filerHandlerSelectionPane.vBox.getChildren().get(0)).fire();
				return null;
			});
		}
		assertEquals(3, (int) onFx(() -> pane.fileHandlerPane.getData().size()));
		onFx(() -> {
			pane.stage.close();
			return null;
		});
	}

	/** the first component under the container that matches */
	static Component find(Container container, Predicate<Component> predicate) {
		// Depth first: a component is tested before its children, and the first match is returned;
		// null when nothing matches.
		for (Component component : container.getComponents()) {
			Component found = predicate.test(component) ? component : component instanceof Container c ? find(c, predicate) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void aDoubleClickOnARowOfTheSettingsListOpensThatSetting() throws Exception {
		// the program's images from the repository's app folder
		Files.createSymbolicLink(Files.createDirectories(tmp.resolve("app")).resolve("resource"), Path.of("app/resource").toAbsolutePath());
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		// Two settings, each with an empty JSON array as its value.
		for (String name : List.of("texts", "videos")) {
			XfilFileHandleConfig config = new XfilFileHandleConfig();
			config.name = name;
			config.value = "[]";
			XfilFileHandleConfigStub.getInstance().put(config);
		}
		XfilFxHelper.getInstance().openFileHandlerConfigList();
		long end = System.currentTimeMillis() + 20_000;
		Frame frame = null;
		// Polls the open frames every 100 ms. When several showing frames hold a table, the last
		// one scanned is kept. The same deadline also bounds the row wait below.
		while (frame == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames()) {
				frame = f.isShowing() && find(f, SwgTableView.class::isInstance) != null ? f : frame;
			}
		}
		Frame listFrame = frame;
		SwgTableView tableView = (SwgTableView) find(listFrame, SwgTableView.class::isInstance);
		Predicate<Component> search = c -> c instanceof SwgButton b && b.getText().equals(BcWords.getInstance().search);
		// The click runs on the Swing event thread; the rows arrive later, so the loop waits for
		// 2.
		SwingUtilities.invokeAndWait(() -> ((SwgButton) find(listFrame, search)).doClick());
		while (tableView.getRowCount() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(2, tableView.getRowCount());

		Robot robot = new Robot();
		for (int row = 0; row < 2; row++) {
			// The setting's id is read from the row's id column.
			long id = ((Number) tableView.getRow(row).get(tableView.getColumnIndex(XfilConstants.xfil_file_handle_config.id.fullName()))).longValue();
			Rectangle cell = tableView.getCellRect(row, 0, true);
			Point point = new Point((int) cell.getCenterX(), (int) cell.getCenterY());
			// Robot moves in screen coordinates, so the cell centre is converted from table
			// coordinates.
			SwingUtilities.convertPointToScreen(point, tableView);
			robot.mouseMove(point.x, point.y);
			// Two press and release pairs at one point make the double click.
			for (int click = 0; click < 2; click++) {
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			}
			String key = XfilFxHelper.toKey(XfilFileHandlerConfigPane.class, id);
			end = System.currentTimeMillis() + 20_000;
			while (!onFx(() -> XfilFxHelper.getInstance().paneMap.containsKey(key)
					&& XfilFxHelper.getInstance().paneMap.get(key).stage.isShowing()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			// Removed from the map so the next row waits for its own pane. The title must end with
			// "ID=" and the row's id.
			XfilFileHandlerConfigPane pane = XfilFxHelper.getInstance().paneMap.remove(key);
			assertTrue(pane != null && pane.stage.getTitle().endsWith("ID=" + id), key);
			onFx(() -> {
				pane.stage.close();
				return null;
			});
		}
		// Disposed on the Swing event thread.
		SwingUtilities.invokeAndWait(listFrame::dispose);
	}
}
