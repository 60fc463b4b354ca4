/*
 * Drives the window of a connected data source, XdtsProfilePane, on the FX thread against two H2
 * file databases that setUp builds once for the whole class. setUp starts the server module in a
 * temporary app folder, installs an in-process RMI agent, registers both databases as profiles,
 * connects shop, imports one logical name, and only then starts the FX platform. Tests run UI
 * steps through onFx and poll with waitFor, because many actions finish later; findWindow,
 * findStage, button and menu reach windows and controls the way a user does. Both tests work on
 * the same shop database and profile, so changes made by one (the active flag, the orders table,
 * logical names, saved items) stay visible to the other.
 */
package jp.co.talrilia.module.xdts.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.tree.FxTreeCell;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.tree.FxTreeItemHelperImpl;
import jp.co.talrilia.module.tbcp.fx.TbcpInstructionPaneTest;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsExtractionConditionStub;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xdts.stub.XdtsWordStub;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * The connected data source's window as Connect opens it (run under Xvfb): the object tree and its
 * context menus, the logical name import, the SQL tab, the saved SQL and extraction condition windows and schema comparison.
 */
class XdtsProfilePaneTest {

	@TempDir
	static Path tmp;

	/**
	 * Entity ids that putProfile returns; they are used to connect, to open the pane and to pick
	 * the profile to compare against.
	 */
	static int shopId;
	static int shop2Id;

	@BeforeAll
	static void setUp() throws Exception {
		// The tests compare English texts such as "2 differences.", so the default locale is set
		// before any module starts.
		Locale.setDefault(Locale.ENGLISH);
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		// Installed before the first stub call in setUp.
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		// Two of the four names, Alice and Alan, contain "al"; the second test's extraction
		// condition depends on this.
		execute("jdbc:h2:" + tmp.resolve("shop"),
			"CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(20), active BOOLEAN)",
			"INSERT INTO customer VALUES (1, 'Alice', TRUE), (2, 'Bob', FALSE), (3, 'Alan', TRUE), (4, 'Carol', TRUE)",
			"CREATE VIEW active_customer AS SELECT id, name FROM customer WHERE active");
		// shop2 has only customer, with no active column, no view and no orders table; the schema
		// comparison in the first test relies on this.
		execute("jdbc:h2:" + tmp.resolve("shop2"), "CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(20))");
		shopId = putProfile("shop", tmp.resolve("shop"));
		shop2Id = putProfile("shop2", tmp.resolve("shop2"));
		XdtsProfileStub.getInstance().connect(shopId);
		Path csv = tmp.resolve("names.csv");
		Files.write(csv, List.of("code,lang,word", "customer,en,Customers"), StandardCharsets.UTF_8);
		// Gives table customer the logical name "Customers", which the tree shows as the caption
		// "CUSTOMER Customers".
		XdtsWordStub.getInstance().importCsv(shopId, csv.toString(), true);
		FxPlatform.startup();
	}

	static void execute(String url, String... sqls) throws Exception {
		// All statements run on one connection that is closed at the end; H2 creates the database
		// files on the first connect.
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}

	static int putProfile(String name, Path db) throws Exception {
		XdtsProfile profile = new XdtsProfile();
		profile.name = name;
		profile.driver = "org.h2.Driver";
		profile.url = "jdbc:h2:" + db;
		profile.user = "sa";
		// The entity id is what show2, getPane and the stubs take later.
		return XdtsProfileStub.getInstance().putProfile(profile).getEntityId();
	}

	/** Runs on the FX thread and waits for the result. */
	static <T> T onFx(Callable<T> callable) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				// Any Throwable completes the future exceptionally, so get throws an
				// ExecutionException instead of waiting; after 60 seconds it throws a
				// TimeoutException.
				result.complete(callable.call());
			} catch (Throwable ex) {
				result.completeExceptionally(ex);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 300 checks, 100 ms apart, so about 30 seconds plus the time each check takes on
		// the FX thread, then an AssertionError.
		for (int i = 0; i < 300; i++) {
			if (onFx(() -> condition.getAsBoolean())) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The open window whose content is of the class */
	static <T> T findWindow(Class<T> clazz) throws Exception {
		// The lambda cannot assign a local variable, so the match is passed out through this list.
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				// Only Stage windows count, which leaves out popups such as context menus.
				if (window instanceof Stage && clazz.isInstance(window.getScene().getRoot())) {
					found.add(clazz.cast(window.getScene().getRoot()));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	/** The open window of the title */
	static Stage findStage(String title) throws Exception {
		List<Stage> found = new ArrayList<>();
		waitFor(() -> {
			// Each poll adds every stage with the title, but callers use only the first one.
			Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).forEach(w -> found.add((Stage) w));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static Button button(Parent root, String text) {
		// Matches the exact button text; get throws NoSuchElementException when no button has that
		// text.
		return (Button) root.lookupAll(".button").stream().filter(n -> text.equals(((Button) n).getText())).findFirst().get();
	}

	/** Chooses a context menu item as the user does: the cell gets the menu, then the item fires. */
	static void menu(FxTreeItemHelperImpl helper, FxTreeItem treeItem, Callable<MenuItem> menuItem) throws Exception {
		onFx(() -> {
			FxTreeCell cell = new FxTreeCell();
			helper.setContextMenu(treeItem, cell, helper.contextMenuEventHandler);
			// The menu item Callable is called only after setContextMenu has run for the new cell,
			// so it sees the items as set up for this tree item.
			helper.contextMenuHandle(new ActionEvent(menuItem.call(), null), treeItem);
			return null;
		});
	}

	static List<String> texts(TreeItem<?> treeItem) {
		List<String> list = new ArrayList<>();
		for (TreeItem<?> child : treeItem.getChildren()) {
			// Only direct children are listed; String.valueOf turns a null value into "null".
			list.add(String.valueOf(child.getValue()));
		}
		return list;
	}

	@Test
	void connectShowsTheTreeTheRowsTheSqlResultAndComparesSchemas() throws Exception {
		XdtsProfilePane pane = onFx(() -> {
			XdtsProfilePane.show2(shopId, null);
			return XdtsProfilePane.getPane(shopId);
		});
		// the second Connect brings the same window to the front
		assertSame(pane, onFx(() -> {
			XdtsProfilePane.show2(shopId, null);
			return XdtsProfilePane.getPane(shopId);
		}));
		XdtsProfileTreeView tree = pane.treeView;
		assertEquals(List.of("Schema", "Saved SQL", "Extraction condition"), texts(tree.getRoot()));
		// Index 0 is the table folder and index 1 the view folder under the schema.
		XdtsTableTreeItemHelper tables = helper(tree, 0);
		XdtsTableTreeItemHelper views = helper(tree, 1);
		// the logical name is the caption
		assertEquals(List.of("CUSTOMER Customers"), texts(tables.getSubTreeItem()));
		assertEquals(List.of("ACTIVE_CUSTOMER"), texts(views.getSubTreeItem()));

		// a table's rows in a new tab
		FxTreeItem customer = (FxTreeItem) tables.getSubTreeItem().getChildren().get(0);
		menu(tables, customer, () -> tables.displayMenuItem);
		// Two tabs means the SQL tab plus the new table tab; all 4 customer rows must have loaded
		// before this passes.
		waitFor(() -> pane.tabPane.getTabs().size() == 2 && rowCount(pane) == 4);

		// a template chosen in the box above the statement is written into it
		assertEquals("TRUNCATE ${tableName};", onFx(() -> {
			assertSame(pane.sqlEditPane.getTop(), pane.sqlEditPane.templeteComboBox.getParent());
			pane.sqlEditPane.templeteComboBox.getSelectionModel().select(0);
			return pane.sqlEditPane.getSql();
		}));
		// a statement in the SQL tab is executed and committed
		onFx(() -> {
			pane.sqlEditPane.setSql("UPDATE customer SET active = FALSE WHERE id = 4");
			pane.executeButton.fire();
			return null;
		});
		// Polls with a separate connection, which sees the update only after it is committed; a
		// failing query counts as not yet.
		waitFor(() -> {
			try (Connection conn = DriverManager.getConnection("jdbc:h2:" + tmp.resolve("shop"), "sa", "");
					Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT active FROM customer WHERE id = 4")) {
				return rs.next() && !rs.getBoolean(1);
			} catch (Exception ex) {
				return false;
			}
		});

		// refresh after a new table
		execute("jdbc:h2:" + tmp.resolve("shop"), "CREATE TABLE orders (id INT PRIMARY KEY)");
		// After the refresh ORDERS appears without a caption, because no logical name exists for
		// it yet.
		menu(tables, tables.getSubTreeItem(), () -> tables.refreshMenuItem);
		assertEquals(List.of("CUSTOMER Customers", "ORDERS"), onFx(() -> texts(tables.getSubTreeItem())));

		// logical names imported in their dialog with Delete existing data: the name that the CSV no longer holds goes at once
		Path csv = Files.write(tmp.resolve("names2.csv"), List.of("code,lang,word", "orders,en,Orders"), StandardCharsets.UTF_8);
		// Fired without waiting; the import window it opens is then found by its title, which is
		// the button's own text.
		FxPlatform.runLater(() -> pane.importButton.fire());
		Parent root = findStage(pane.importButton.getText()).getScene().getRoot();
		onFx(() -> {
			assertTrue(TbcpInstructionPaneTest.insideWindow(button(root, "...")));
			((TextField) root.lookup(".text-field")).setText(csv.toString());
			((CheckBox) root.lookup(".check-box")).setSelected(true);
			// Queued as a later event, so this onFx call returns before the import runs and the
			// result dialog can then be polled.
			FxPlatform.runLater(() -> button(root, BcWords.getInstance().execute).fire());
			return null;
		});
		List<String> messages = new ArrayList<>();
		waitFor(() -> {
			// Closes the dialogs that are showing and collects their messages, until at least one
			// has been seen.
			XdtsProfileWizardTest.closeDialogs(messages);
			return !messages.isEmpty();
		});
		assertEquals(List.of("1 logical names imported."), messages);
		onFx(() -> {
			button(root, BcWords.getInstance().cancel).fire();
			return null;
		});
		// names2.csv holds one row and existing data is deleted, so ORDERS gains "Orders" and
		// CUSTOMER loses its caption; the tree updates later, hence the wait.
		waitFor(() -> List.of("CUSTOMER", "ORDERS Orders").equals(texts(tables.getSubTreeItem())));

		// compare schemas with shop2: ACTIVE and ORDERS are missing there
		menu(tree.schemaTreeItemHelper, tree.schemaTreeItemHelper.getSubTreeItem(), () -> tree.schemaTreeItemHelper.compareMenuItem);
		XdtsSchemaComparePane comparePane = findWindow(XdtsSchemaComparePane.class);
		onFx(() -> {
			comparePane.profileComboBox.getSelectionModel().select(XdtsProfilePane.toChoiceName(XdtsProfileStub.getInstance().getProfileById(shop2Id)));
			comparePane.compareButton.fire();
			return null;
		});
		// The two differences are shop's ACTIVE column and its ORDERS table, neither of which
		// exists in shop2.
		assertEquals(2, comparePane.tableView.getItems().size());
		assertEquals("2 differences.", comparePane.messageLabel.getText());
		onFx(() -> {
			comparePane.stage.close();
			pane.stage.close();
			return null;
		});
	}

	/** The helper of the schema's table (0) or view (1) folder */
	static XdtsTableTreeItemHelper helper(XdtsProfileTreeView tree, int index) {
		// Each folder under the schema item is an FxTreeItem whose helper is the table helper for
		// that folder.
		return (XdtsTableTreeItemHelper) ((FxTreeItem) tree.schemaTreeItemHelper.getSubTreeItem().getChildren().get(index)).getTreeItemHelper();
	}

	static int rowCount(XdtsProfilePane pane) {
		jp.co.talrilia.scf4.fx.HfxLoadableTablePane tablePane = (jp.co.talrilia.scf4.fx.HfxLoadableTablePane) pane.tabPane.getTabs()
			.get(pane.tabPane.getTabs().size() - 1).getContent();
		// -1 while the table view has not been created yet, so waitFor keeps polling.
		return tablePane.getTableView() == null ? -1 : tablePane.getTableView().getItems().size();
	}

	@Test
	void savedSqlAndAnExtractionConditionAreMadeRunAndListedInTheTree() throws Exception {
		XdtsProfilePane pane = onFx(() -> {
			XdtsProfilePane.show2(shopId, null);
			return XdtsProfilePane.getPane(shopId);
		});
		XdtsProfileTreeView tree = pane.treeView;

		// Save SQL opens the saved SQL window with the statement; saved in group a/b
		onFx(() -> {
			pane.sqlEditPane.setSql("SELECT name FROM customer");
			pane.saveSqlButton.fire();
			return null;
		});
		XdtsCustomSqlPane customSqlPane = findWindow(XdtsCustomSqlPane.class);
		onFx(() -> {
			customSqlPane.nameField.setText("names");
			// The group "a/b" becomes folder a with folder b inside it, and the next checks look
			// for "names" under b.
			customSqlPane.groupField.setText("a/b");
			customSqlPane.saveButton.fire();
			return null;
		});
		TreeItem<?> sqlFolder = tree.customSqlTreeItemHelper.getSubTreeItem();
		assertEquals(List.of("a"), onFx(() -> texts(sqlFolder)));
		assertEquals(List.of("names"), onFx(() -> texts(sqlFolder.getChildren().get(0).getChildren().get(0))));
		onFx(() -> {
			customSqlPane.stage.close();
			return null;
		});

		// an extraction condition from the table, run with name = "al", then saved
		XdtsTableTreeItemHelper tables = helper(tree, 0);
		FxTreeItem customer = (FxTreeItem) tables.getSubTreeItem().getChildren().get(0);
		menu(tables, customer, () -> tables.extractionConditionMenuItem);
		XdtsExtractionConditionEditPane editPane = findWindow(XdtsExtractionConditionEditPane.class);
		onFx(() -> {
			for (XdtsControlUnit controlUnit : editPane.fxCondition.controlUnitMap1.get(0)) {
				if ("name".equals(controlUnit.controlContext.name)) {
					// Sets "al" on the control named name, and the run should then return 2 of
					// shop's 4 customers, Alice and Alan.
					XdtsConditionModelToFx.getInstance().setValue(controlUnit.node, "al");
				}
			}
			editPane.executeButton.fire();
			return null;
		});
		waitFor(() -> editPane.resultPane.getTableView() != null && editPane.resultPane.getTableView().getItems().size() == 2);
		onFx(() -> {
			editPane.saveButton.fire();
			return null;
		});
		// The saved condition is listed under its table's name.
		assertEquals(List.of("CUSTOMER"), onFx(() -> texts(tree.extractionConditionTreeItemHelper.getSubTreeItem())));
		// The stored condition keeps "al" as the input value of the name control.
		assertEquals(List.of("al"), XdtsExtractionConditionStub.getInstance().getList(shopId).get(0).selectContextList.get(0).controlContextList
			.stream().filter(c -> "name".equals(c.name)).findFirst().get().inputValueList);
		onFx(() -> {
			editPane.stage.close();
			pane.stage.close();
			return null;
		});
		// Closing the pane's stage removes it from what getPane returns, so a later show2 builds a
		// new window.
		assertTrue(XdtsProfilePane.getPane(shopId) == null);
	}
}
