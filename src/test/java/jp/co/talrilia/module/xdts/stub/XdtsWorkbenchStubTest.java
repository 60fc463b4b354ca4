/*
 * Runs the data source workbench jobs end to end against real H2 databases made in a temporary
 * folder, calling the stubs directly or sending their requests through one in-process agent. The
 * class setup fixes the locale, points the application at a folder under the temp directory,
 * starts the server module, registers the agent, creates the two databases, stores a profile for
 * each and connects both. All tests share the temp folder, the agent and the two profile ids.
 * Several tests restart the server module to show that saved rows are read back from the main
 * database. A test that changes rows or global limits puts them back for later tests.
 */
package jp.co.talrilia.module.xdts.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsQueryCreator;
import jp.co.talrilia.module.xdts.common.XdtsSqlParser;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf3.stub.ScfDatabaseStub;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * The connected data source's jobs on the server side, through the stubs, the in-process agent and the
 * RMOs (XdtsDataViewRMO, XdtsCustomSqlRMO, XdtsExtractionConditionRMO, XdtsWordRMO, XdtsSchemaRMO), with
 * the program's own H2 main database and H2 (and MariaDB when installed) data sources made for the try.
 */
class XdtsWorkbenchStubTest {

	/**
	 * Static, so one folder serves the whole class: the app folder and both H2 database files stay
	 * there for every test.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Registered with the client container in setUp; dataView also hands it to ScfDatabaseStub, so
	 * a table handle is read through the same agent that opened it.
	 */
	static RmiLocalAgent agent = new RmiLocalAgent();
	/** shop: customer, orders, view active_customer */
	static int shopId;
	/** shop2: customer with other columns, product, no orders */
	static int shop2Id;

	@BeforeAll
	static void setUp() throws Exception {
		// Set before any module starts, so the texts the tests compare, such as the H2 syntax
		// error and the import message, come out in English.
		Locale.setDefault(Locale.ENGLISH);
		// The app folder must be set before the server module is initialised, because the module's
		// main database is made under it.
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		// Without this agent, the client-side stubs have nothing to send their requests through.
		ScfClientContainer.getInstance().setAgent(agent);
		// Unquoted names become upper case in H2 (CUSTOMER, ORDERS). Customers 1, 3 and 4 are
		// active, and only customers 1 and 3 have an order.
		execute("jdbc:h2:" + tmp.resolve("shop"),
			"CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, active BOOLEAN)",
			"INSERT INTO customer VALUES (1, 'Alice', TRUE), (2, 'Bob', FALSE), (3, 'Alan', TRUE), (4, 'Carol', TRUE)",
			"CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2))",
			"INSERT INTO orders VALUES (10, 1, 5.00), (11, 3, 7.50)",
			"CREATE VIEW active_customer AS SELECT id, name FROM customer WHERE active");
		// This schema differs from shop on purpose: NAME is VARCHAR(40), EMAIL replaces ACTIVE,
		// and PRODUCT replaces ORDERS. compareSchemas expects exactly these differences.
		execute("jdbc:h2:" + tmp.resolve("shop2"),
			"CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(40) NOT NULL, email VARCHAR(80))",
			"CREATE TABLE product (id INT PRIMARY KEY)");
		// Every test uses these profile ids, so both profiles must be stored before the connect
		// calls below.
		shopId = putProfile("shop", "org.h2.Driver", "jdbc:h2:" + tmp.resolve("shop"), "sa", "");
		shop2Id = putProfile("shop2", "org.h2.Driver", "jdbc:h2:" + tmp.resolve("shop2"), "sa", "");
		XdtsProfileStub.getInstance().connect(shopId);
		XdtsProfileStub.getInstance().connect(shop2Id);
	}

	/**
	 * Opens one connection as sa with an empty password and runs the statements in order. An
	 * embedded H2 file URL creates the database on first connect, and auto-commit keeps each
	 * change.
	 */
	static void execute(String url, String... sqls) throws Exception {
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}

	/**
	 * Stores the profile through the profile stub and returns the entity id that the store
	 * assigns.
	 */
	static int putProfile(String name, String driver, String url, String user, String password) throws Exception {
		XdtsProfile profile = new XdtsProfile();
		profile.name = name;
		profile.driver = driver;
		profile.url = url;
		profile.user = user;
		profile.password = password;
		return XdtsProfileStub.getInstance().putProfile(profile).getEntityId();
	}

	/** Runs the request as HfxLoadableTablePane does: a table handle, then its columns and rows. */
	static Object dataView(long dataSourceId, String query, List<String> headers) throws Exception {
		// The response carries either a handle id "hId" for a row listing or a plain "result" for
		// any other statement.
		RmiRespons rmiRes = agent.invoke(XdtsDataViewStub.getInstance().dataView(dataSourceId, query));
		String handleId = (String) rmiRes.getObject("hId");
		// With no handle, headers is never touched, so callers that run UPDATE or DELETE can pass
		// null.
		if (handleId == null) {
			return rmiRes.getObject("result");
		}
		// The header is read before the rows, and each column's display name is appended to
		// headers in column order.
		RmiRespons header = ScfDatabaseStub.getInstance().getTableHeader(agent, handleId);
		@SuppressWarnings("unchecked")
		List<BcTableColumn> columns = (List<BcTableColumn>) header.getObject("tableColumnList");
		for (BcTableColumn column : columns) {
			headers.add(column.getMmdField().fieldDisplay.displayName);
		}
		// One fetch of up to 100 rows; no table here has more than 4 rows, so a single call reads
		// them all. Each row comes back as a list of column values.
		return ScfDatabaseStub.getInstance().getNextRecord(agent, handleId, 100).getObject("tb_rl");
	}

	/**
	 * Each element's toString is collected, so the expected strings depend on how each model
	 * prints itself.
	 */
	static List<String> names(List<?> list) {
		List<String> names = new ArrayList<>();
		for (Object obj : list) {
			names.add(obj.toString());
		}
		return names;
	}

	@Test
	void schemaObjectsAreTheTablesAndViews() throws Exception {
		// Only tables come back for this type, in the order CUSTOMER, ORDERS; the view is listed
		// separately.
		List<XdtsSchemaObject> tables = XdtsSchemaStub.getInstance().getSchemaObjectList(shopId, XdtsConstants.SchemaObjectType.table);
		assertEquals(List.of("CUSTOMER", "ORDERS"), List.of(tables.get(0).name1, tables.get(1).name1));
		List<XdtsSchemaObject> views = XdtsSchemaStub.getInstance().getSchemaObjectList(shopId, XdtsConstants.SchemaObjectType.view);
		assertEquals(1, views.size());
		assertEquals("ACTIVE_CUSTOMER", views.get(0).name1);
	}

	@Test
	void dataViewListsASelectCappedByTheTrialLimitAndExecutesOtherStatements() throws Exception {
		List<String> headers = new ArrayList<>();
		List<?> rows = (List<?>) dataView(shopId, "SELECT id, name FROM customer ORDER BY id", headers);
		assertEquals(4, rows.size());
		assertEquals(List.of(1, "Alice"), rows.get(0));

		int limit = XdtsConstants.LIMIT_recordCount;
		// The limit is a static global shared by every caller. It is restored in finally so a
		// failed assertion cannot leave later tests capped at 2 rows.
		XdtsConstants.LIMIT_recordCount = 2;
		try {
			assertEquals(2, ((List<?>) dataView(shopId, "SELECT * FROM customer", new ArrayList<>())).size());
		} finally {
			XdtsConstants.LIMIT_recordCount = limit;
		}

		// another statement is executed and committed; its count comes back
		assertEquals(1, dataView(shopId, "UPDATE customer SET name = 'Bobby' WHERE id = 2", null));
		// A fresh connection sees Bobby, so the workbench committed the update instead of leaving
		// it open.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + tmp.resolve("shop"), "sa", "");
				Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT name FROM customer WHERE id = 2")) {
			rs.next();
			assertEquals("Bobby", rs.getString(1));
		}
		// Puts the original name back for the other tests.
		dataView(shopId, "UPDATE customer SET name = 'Bob' WHERE id = 2", null);

		// a syntax error shows the database's message
		Exception ex = assertThrows(Exception.class, () -> dataView(shopId, "SELEC * FROM customer", null));
		// The database's own error text reaches the caller in the thrown exception's message.
		assertTrue(ex.getMessage().contains("Syntax error in SQL statement"), ex.getMessage());
	}

	@Test
	void savedSqlIsNamedListedEditedCopiedDeletedAndKeptAcrossARestart() throws Exception {
		XdtsCustomSqlStub stub = XdtsCustomSqlStub.getInstance();
		XdtsCustomSql customSql = new XdtsCustomSql();
		customSql.profileId = shopId;
		// Surrounding spaces and empty path parts are dropped: " /report//monthly/ " is stored as
		// "report/monthly".
		customSql.group = " /report//monthly/ ";
		customSql.sql = "SELECT * FROM orders";
		// The returned entity carries the new data id. Keeping it lets the next putEntity edit the
		// same row instead of adding one.
		customSql = stub.putEntity(customSql);
		// no name: one is made from the data id; the group path is normalised
		assertEquals("SQL-" + customSql.getDataId(), customSql.name);
		assertEquals("report/monthly", customSql.group);

		customSql.name = "orders";
		customSql.sql = "SELECT * FROM orders WHERE amount > 6";
		stub.putEntity(customSql);

		// copied twice to shop2: the second copy gets a numbered name
		stub.copyCustomSql(shop2Id, List.of(customSql.getDataId()), "copied");
		stub.copyCustomSql(shop2Id, List.of(customSql.getDataId()), "copied");
		assertEquals(List.of("orders", "orders(1)"), names(stub.getCustomSqlList(shop2Id)));

		// restart: the rows are read again from data/main
		new XsysServerModule().init();
		List<XdtsCustomSql> list = stub.getCustomSqlList(shopId);
		assertEquals(1, list.size());
		assertEquals("SELECT * FROM orders WHERE amount > 6", list.get(0).sql);
		assertEquals("copied", stub.getCustomSqlList(shop2Id).get(0).group);

		// Deleting by data id removes only the shop row and returns 1. The two copies belong to
		// shop2 and remain.
		assertEquals(1, stub.deleteEntity(List.of(list.get(0).getDataId())));
		assertTrue(stub.getCustomSqlList(shopId).isEmpty());
		assertEquals(2, stub.getCustomSqlList(shop2Id).size());
	}

	@Test
	void extractionConditionFromATableRunsWithItsInputsAndIsKept() throws Exception {
		XdtsExtractionConditionStub stub = XdtsExtractionConditionStub.getInstance();
		// The table name is passed in the upper case that H2 stores.
		BcResult result = stub.createByTable(shopId, "CUSTOMER");
		assertFalse(result.hasError());
		XdtsExtractionCondition condition = (XdtsExtractionCondition) result.getUserObject();
		assertEquals("CUSTOMER", condition.name);
		assertEquals(shopId, condition.profileId);
		// one input per column, then ORDER BY and LIMIT
		List<String> inputs = new ArrayList<>();
		// Controls with display order 0 are not inputs and are skipped; the rest are sorted into
		// display order.
		for (XdtsControlContext context : XdtsSqlParserUtil.sortControlContext(condition.selectContextList.get(0).controlContextList)) {
			if (context.displayOrder > 0) {
				inputs.add(context.contextType + ":" + context.name);
			}
		}
		assertEquals(List.of("General:id", "General:name", "General:active", "OrderBy:OrderBy", "RowLimit:RowLimit"), inputs);

		// what the edit pane stores from its controls: name contains "al", ordered by id
		input(condition, "name", "al");
		input(condition, "OrderBy", "id DESC");
		// The data source's SQL context drives how XdtsQueryCreator writes the query.
		SqlContext sqlContext = (SqlContext) XdtsSchemaStub.getInstance().getSqlContext(shopId).getData();
		String query = new XdtsQueryCreator().createSelectQuery(sqlContext, condition);
		List<?> rows = (List<?>) dataView(shopId, query, new ArrayList<>());
		// The generated query is the assertion message, so a failure shows the SQL that ran.
		assertEquals(List.of(3, 1), List.of(((List<?>) rows.get(0)).get(0), ((List<?>) rows.get(1)).get(0)), query);

		// saved, listed, copied, kept across a restart with its inputs, deleted
		condition.group = "people";
		// A stored condition gets a positive id, which the copy and delete calls below rely on.
		condition = stub.putEntity(condition);
		assertTrue(condition.id > 0);
		// A null group is accepted by the copy.
		stub.copyExtractionCondition(shop2Id, List.of(condition.id), null);
		new XsysServerModule().init();
		XdtsExtractionCondition read = stub.getList(shopId).get(0);
		assertEquals("CUSTOMER", read.name);
		assertEquals("people", read.group);
		// The same SQL is rebuilt after the restart, so the entered values were stored with the
		// condition.
		assertEquals(query, new XdtsQueryCreator().createSelectQuery(sqlContext, read));
		assertEquals(List.of("CUSTOMER"), names(stub.getList(shop2Id)));
		assertEquals(1, stub.deleteEntity(List.of(read.id)));
		assertTrue(stub.getList(shopId).isEmpty());
	}

	/**
	 * Adds the value to every control of the first select whose name matches. No match leaves the
	 * condition unchanged.
	 */
	static void input(XdtsExtractionCondition condition, String name, String value) {
		for (XdtsControlContext context : condition.selectContextList.get(0).controlContextList) {
			if (name.equals(context.name)) {
				context.inputValueList.add(value);
			}
		}
	}

	@Test
	void queryCreatorKeepsSubSelectsAndAddsInputsToTheirSelect() throws Exception {
		// The parser makes one select context for the outer query and one for the sub-select, so
		// there are two.
		XdtsExtractionCondition condition = new XdtsSqlParser().createExtractionCondition(
			"SELECT c.name, (SELECT COUNT(*) FROM orders o WHERE o.customer_id = c.id) AS n FROM customer c WHERE c.id < 4 ORDER BY c.id LIMIT 10");
		assertEquals(2, condition.selectContextList.size());
		SqlContext sqlContext = (SqlContext) XdtsSchemaStub.getInstance().getSqlContext(shopId).getData();
		// The boolean input goes into the outer select (index 0), with the value "true". Customers
		// with id below 4 that are active are 1 Alice and 3 Alan, each with one order. H2 returns
		// COUNT(*) as a long, hence 1L.
		XdtsControlContext active = XdtsSqlParserUtil.createGeneralContext(field("c.active", java.sql.Types.BOOLEAN));
		condition.selectContextList.get(0).controlContextList.add(active);
		active.inputValueList.add("true");
		String query = new XdtsQueryCreator().createSelectQuery(sqlContext, condition);
		List<?> rows = (List<?>) dataView(shopId, query, new ArrayList<>());
		assertEquals(List.of(List.of("Alice", 1L), List.of("Alan", 1L)), rows, query);
	}

	@Test
	void selectWithoutFromIsListedAndRebuilt() throws Exception {
		// A select without FROM is still listed: one row holding 2.
		assertEquals(List.of(List.of(2)), dataView(shopId, "SELECT 1 + 1", new ArrayList<>()));
		XdtsExtractionCondition condition = new XdtsSqlParser().createExtractionCondition("SELECT 1 + 1");
		SqlContext sqlContext = (SqlContext) XdtsSchemaStub.getInstance().getSqlContext(shopId).getData();
		// Rebuilding the parsed statement gives back the same text.
		assertEquals("SELECT 1 + 1", new XdtsQueryCreator().createSelectQuery(sqlContext, condition));
		// a joined table function is run as written
		assertEquals(List.of(List.of("Alice")), dataView(shopId, "SELECT c.name FROM customer c, SYSTEM_RANGE(1, 1) r WHERE c.id = r.x", new ArrayList<>()));
	}

	/**
	 * columnName is the text after the first dot, so "c.active" gives "active". With no dot,
	 * indexOf gives -1, plus 1 is 0, and the whole name is kept.
	 */
	static jp.co.talrilia.base.mmd.MmdField field(String tableColumnName, int sqlTypeId) {
		jp.co.talrilia.base.mmd.MmdField mmdField = new jp.co.talrilia.base.mmd.MmdField();
		mmdField.tableColumnName = tableColumnName;
		mmdField.columnName = tableColumnName.substring(tableColumnName.indexOf('.') + 1);
		mmdField.sqlTypeId = sqlTypeId;
		return mmdField;
	}

	@Test
	void logicalNamesAreImportedExportedAndShownAsCaptions() throws Exception {
		XdtsWordStub stub = XdtsWordStub.getInstance();
		File csv = tmp.resolve("names.csv").toFile();
		Files.write(csv.toPath(), List.of("code,lang,word", "customer,en,Customers", "CUSTOMER.NAME,en,Customer name", "orders,en,Orders"),
			StandardCharsets.UTF_8);
		// The flag true replaces the stored names. The info line counts the 3 data rows; the
		// header row is not counted.
		BcResult result = stub.importCsv(shopId, csv.getPath(), true);
		assertFalse(result.hasError());
		assertEquals(List.of("3 logical names imported."), result.getInfoList());

		// captions: the tree's table names and the data view's column headers
		assertEquals(List.of("CUSTOMER Customers", "ORDERS Orders"),
			names(XdtsSchemaStub.getInstance().getSchemaObjectList(shopId, XdtsConstants.SchemaObjectType.table)));
		List<String> headers = new ArrayList<>();
		dataView(shopId, "SELECT id, name FROM customer", headers);
		// Index 1 is the NAME column, captioned from the "CUSTOMER.NAME" entry.
		assertEquals("Customer name", headers.get(1));

		// import without deleting keeps the other names; then export
		File csv2 = tmp.resolve("names2.csv").toFile();
		Files.write(csv2.toPath(), List.of("code,lang,word", "orders,en,Sales orders"), StandardCharsets.UTF_8);
		// With false, the customer names stay and the word for orders is replaced.
		stub.importCsv(shopId, csv2.getPath(), false);
		File out = tmp.resolve("out/names.csv").toFile();
		// The out folder is not created by the test; the export succeeds into it.
		assertFalse(stub.exportCsv(shopId, out.getPath()).hasError());
		// Codes come back in lower case: "CUSTOMER.NAME" is exported as "customer.name".
		assertEquals(List.of("code,lang,word", "customer,en,Customers", "customer.name,en,Customer name", "orders,en,Sales orders"),
			Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));

		// kept in data/main: a new connection registers them again
		DtsSessionFactoryManegaer.getInstance().getSessionFactoryMap().remove("xsys-" + shopId);
		XdtsProfileStub.getInstance().connect(shopId);
		assertEquals("ORDERS Sales orders", XdtsSchemaStub.getInstance().getSchemaObjectList(shopId, XdtsConstants.SchemaObjectType.table).get(1).toString());

		// A missing file is reported as an error in the result, not thrown.
		assertTrue(stub.importCsv(shopId, tmp.resolve("none.csv").toString(), true).hasError());
	}

	@Test
	void compareSchemasListsTheTablesAndColumnsThatDiffer() throws Exception {
		BcTableModel model = XdtsSchemaStub.getInstance().compareSchemas(shopId, shop2Id);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) {
			// Columns are table, column, kind of difference, first value and second value; null
			// cells print as "-".
			rows.add(String.join("|", names(nullsAsDash(model.getRow(i)))));
		}
		// NAME differs only in length (20 against 40). ACTIVE and ORDERS exist only in shop; EMAIL
		// and PRODUCT exist only in shop2.
		assertEquals(List.of(
			"CUSTOMER|NAME|JDBC type|VARCHAR(20)|VARCHAR(40)",
			"CUSTOMER|ACTIVE|Column name|ACTIVE|-",
			"CUSTOMER|EMAIL|Column name|-|EMAIL",
			"ORDERS|-|Table|ORDERS|-",
			"PRODUCT|-|Table|-|PRODUCT"), rows);
		// The fifth column's header is the second profile's name.
		assertEquals("shop2", model.getColumn(4).getMmdField().fieldDisplay.displayName);
	}

	static List<Object> nullsAsDash(List<Object> row) {
		List<Object> list = new ArrayList<>();
		for (Object value : row) {
			list.add(value == null ? "-" : value);
		}
		return list;
	}

	@Test
	void mariaDbDataSourceViewsRowsAndComparesWithH2() throws Exception {
		// The server's port is read from it. It is stopped in finally, even when an assertion
		// fails.
		MariaDbServer server = new MariaDbServer(tmp);
		int port = server.port;
		try {
			String url = "jdbc:mysql://127.0.0.1:" + port + "/";
			// Up to 61 attempts, 500 ms apart, about 30 seconds in all. The last failure is
			// rethrown.
			for (int i = 0;; i++) {
				try {
					execute2(url, "CREATE DATABASE shop");
					break;
				} catch (Exception ex) {
					// the server is still starting
					if (i == 60) {
						throw ex;
					}
					Thread.sleep(500);
				}
			}
			execute2(url + "shop",
				"CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, active BOOLEAN)",
				"INSERT INTO customer VALUES (1, 'Alice', TRUE), (2, 'Bob', FALSE)",
				"CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2))");
			// The MySQL driver class is used for the MariaDB URL, as root with an empty password.
			int mariaId = putProfile("maria shop", "com.mysql.jdbc.Driver", url + "shop", "root", "");
			XdtsProfileStub.getInstance().connect(mariaId);

			// Here the names keep the lower case they were created with, unlike H2.
			assertEquals(List.of("customer", "orders"),
				names(XdtsSchemaStub.getInstance().getSchemaObjectList(mariaId, XdtsConstants.SchemaObjectType.table)));
			List<?> rows = (List<?>) dataView(mariaId, "SELECT name FROM customer ORDER BY id", new ArrayList<>());
			assertEquals(List.of(List.of("Alice"), List.of("Bob")), rows);
			// After this delete only Alice remains, so the active filter below returns 1 row.
			assertEquals(1, dataView(mariaId, "DELETE FROM customer WHERE id = 2", null));
			Exception ex = assertThrows(Exception.class, () -> dataView(mariaId, "SELEC 1", null));
			assertTrue(ex.getMessage().contains("You have an error in your SQL syntax"), ex.getMessage());

			XdtsExtractionCondition condition = (XdtsExtractionCondition) XdtsExtractionConditionStub.getInstance().createByTable(mariaId, "customer")
				.getUserObject();
			input(condition, "active", "true");
			SqlContext sqlContext = (SqlContext) XdtsSchemaStub.getInstance().getSqlContext(mariaId).getData();
			String query = new XdtsQueryCreator().createSelectQuery(sqlContext, condition);
			assertEquals(1, ((List<?>) dataView(mariaId, query, new ArrayList<>())).size(), query);

			// the same tables as shop, so only the types that the products name differently show
			BcTableModel model = XdtsSchemaStub.getInstance().compareSchemas(shopId, mariaId);
			for (int i = 0; i < model.getRowCount(); i++) {
				assertNotNull(model.getValueAt(i, 0));
				assertFalse("Table".equals(model.getValueAt(i, 2)), model.getRow(i).toString());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Same as execute, but logs in as root.
	 */
	static void execute2(String url, String... sqls) throws Exception {
		try (Connection conn = DriverManager.getConnection(url, "root", ""); Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}
}
