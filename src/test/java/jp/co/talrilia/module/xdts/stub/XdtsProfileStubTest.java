/*
 * Exercises XdtsProfileStub's add, edit, clone, delete and connect paths against the server
 * module's H2 main database in a class-wide temporary app folder. All tests share one stub and one
 * local RMI agent set up once, so profiles from earlier tests stay in the list. The assertions
 * therefore check for names being present or compare counts taken before and after. Saving a
 * profile connects to it first: the stored productId comes from that connection, and a failed
 * connection throws and leaves the list as it was. Connecting registers a session factory named
 * "xsys-" plus the profile id, and editing the profile removes it.
 */
package jp.co.talrilia.module.xdts.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.sql.SqlConstants.DatabaseProduct;

/**
 * The DB Tool's data source jobs through XdtsProfileStub -> XdtsProfileRMO -> XdtsProfileDAO and
 * XdtsSessionFactoryManager, on the program's own H2 main database.
 */
class XdtsProfileStubTest {

	/**
	 * Static, so every test sees the same app folder and the profiles stored there.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Taken once when the class loads; it is called only from tests, after setUp has set the agent
	 * it goes through.
	 */
	static XdtsProfileStub stub = XdtsProfileStub.getInstance();

	@BeforeAll
	static void setUp() throws Exception {
		// Derby writes its log into the temporary folder, not the working directory
		System.setProperty("derby.stream.error.file", tmp.resolve("derby.log").toString());
		// ${APP} in the profile URLs below resolves inside this folder, as the first test's check
		// for app/data/target.mv.db shows.
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
	}

	/**
	 * Every profile gets group "test"; a null user or password is stored as given, as the Derby
	 * case does.
	 */
	static XdtsProfile profile(String name, String driver, String url, String user, String password) {
		XdtsProfile profile = new XdtsProfile();
		profile.group = "test";
		profile.name = name;
		profile.driver = driver;
		profile.url = url;
		profile.user = user;
		profile.password = password;
		return profile;
	}

	/**
	 * Names in list order, used only for containment checks because other tests add profiles too.
	 */
	static List<String> names() throws Exception {
		List<String> names = new ArrayList<>();
		for (XdtsProfile profile : stub.getProfileList()) {
			names.add(profile.name);
		}
		return names;
	}

	@Test
	void addConnectsOnceLearnsTheProductAndSaves() throws Exception {
		// the H2 driver from its jar, as a profile's driver file path names it
		String h2Jar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// driverFilePath names the jar that holds the H2 driver, so this case loads the driver
		// from that file; the stored path is checked after the loop.
		XdtsProfile h2File = profile("h2 file", "org.h2.Driver", "jdbc:h2:file:${APP}data/target", "sa", "pw");
		h2File.driverFilePath = h2Jar;
		// Each case pairs a profile with the product the stub must detect when it connects while
		// saving.
		Object[][] cases = {
			{ h2File, DatabaseProduct.H2 },
			{ profile("h2 memory", "org.h2.Driver", "jdbc:h2:mem:xdts_add", "sa", ""), DatabaseProduct.H2 },
			{ profile("derby", "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:xdts_add;create=true", null, null), DatabaseProduct.Derby },
			{ profile("hsqldb", "org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:xdts_add", "SA", ""), DatabaseProduct.HSQLDB },
		};
		for (Object[] c : cases) {
			XdtsProfile saved = stub.putProfile((XdtsProfile) c[0]);
			// A positive id shows that the row was inserted.
			assertTrue(saved.getEntityId() > 0);
			XdtsProfile read = stub.getProfileById(saved.getEntityId());
			assertEquals(((DatabaseProduct) c[1]).id, read.productId, read.name);
			assertEquals(((XdtsProfile) c[0]).url, read.url);
		}
		// The connection made while saving created the H2 file, with ${APP} turned into tmp/app/.
		assertTrue(new File(tmp.toFile(), "app/data/target.mv.db").exists());
		assertEquals(h2Jar, stub.getProfileById(h2File.getEntityId()).driverFilePath);
		assertTrue(names().containsAll(List.of("h2 file", "h2 memory", "derby", "hsqldb")));
	}

	@Test
	void editCloneAndDelete() throws Exception {
		XdtsProfile profile = stub.putProfile(profile("to edit", "org.h2.Driver", "jdbc:h2:mem:xdts_edit1", "sa", ""));
		int id = profile.getEntityId();
		// Registers the factory xsys-id that the edit below must drop.
		stub.connect(id);
		assertNotNull(DtsSessionFactoryManegaer.getInstance().getSessionFactory("xsys-" + id));

		// edit: the saved row changes, and the connection made with the old settings is dropped
		profile = stub.getProfileById(id);
		profile.name = "edited";
		profile.url = "jdbc:h2:mem:xdts_edit2";
		// Saving under an existing id updates that row rather than inserting one.
		stub.putProfile(profile);
		assertEquals("jdbc:h2:mem:xdts_edit2", stub.getProfileById(id).url);
		assertNull(DtsSessionFactoryManegaer.getInstance().getSessionFactory("xsys-" + id));

		// clone, as the list pane does it: id -1, name + " - clone", connection figures reset
		stub.connect(id);
		XdtsProfile clone = stub.getProfileById(id);
		// Both connects on this id are counted, before and after the edit; saving the edit kept
		// the count.
		assertEquals(2, clone.connectionCount);
		// Id -1 makes putProfile insert a new row.
		clone.setEntityId(-1);
		clone.name += " - clone";
		clone.connectionTimestamp = null;
		clone.connectionCount = 0;
		clone = stub.putProfile(clone);
		assertNotEquals(id, clone.getEntityId());
		XdtsProfile read = stub.getProfileById(clone.getEntityId());
		assertEquals("edited - clone", read.name);
		assertEquals(0, read.connectionCount);
		assertEquals("edited", stub.getProfileById(id).name);

		// delete
		assertEquals(id, stub.deleteProfile(id).getEntityId());
		assertTrue(names().contains("edited - clone"));
		assertFalse(names().contains("edited"));
		// Deleting an id that no longer exists returns null rather than throwing.
		assertNull(stub.deleteProfile(id));
	}

	@Test
	void connectRegistersTheSessionFactoryAndCountsConnections() throws Exception {
		int id = stub.putProfile(profile("to connect", "org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:xdts_connect", "SA", "")).getEntityId();
		XdtsProfile connected = stub.connect(id);
		DtsSessionFactory factory = DtsSessionFactoryManegaer.getInstance().getSessionFactory("xsys-" + id);
		assertNotNull(factory);
		// The factory's SQL context reports HSQLDB, learned from the connection.
		assertEquals(DatabaseProduct.HSQLDB, factory.getConnectionManager().getSqlContext(null).getDatabaseProduct());
		assertEquals(1, connected.connectionCount);
		assertNotNull(stub.getProfileById(id).connectionTimestamp);

		// a second connect uses the registered factory
		assertEquals(2, stub.connect(id).connectionCount);
		// The same instance, so the second connect reused the registered factory.
		assertSame(factory, DtsSessionFactoryManegaer.getInstance().getSessionFactory("xsys-" + id));
	}

	@Test
	void wrongUrlUserPasswordOrDriverFailsAndSavesNothing() throws Exception {
		// a database that needs a password
		stub.putProfile(profile("locked", "org.h2.Driver", "jdbc:h2:file:${APP}data/locked", "sa", "secret"));
		// Taken after the locked database's profile is stored, so each failing put below must
		// leave it unchanged.
		int count = stub.getProfileList().size();

		// H2 refuses the wrong password on the existing file, and putProfile passes its message
		// on.
		Exception ex = assertThrows(Exception.class,
			() -> stub.putProfile(profile("bad password", "org.h2.Driver", "jdbc:h2:file:${APP}data/locked", "sa", "wrong")));
		assertTrue(ex.getMessage().contains("Wrong user name or password"), ex.getMessage());
		ex = assertThrows(Exception.class,
			() -> stub.putProfile(profile("bad user", "org.h2.Driver", "jdbc:h2:file:${APP}data/locked", "nobody", "secret")));
		assertTrue(ex.getMessage().contains("Wrong user name or password"), ex.getMessage());
		// a URL the driver does not take
		ex = assertThrows(Exception.class,
			() -> stub.putProfile(profile("bad url", "org.h2.Driver", "jdbc:nothing:here", "sa", "")));
		assertTrue(ex.getMessage().contains("does not accept the URL"), ex.getMessage());
		// An unknown driver class surfaces as ClassNotFoundException itself, so the exact type is
		// asserted.
		assertThrows(ClassNotFoundException.class,
			() -> stub.putProfile(profile("bad driver", "org.example.NoDriver", "jdbc:h2:mem:x", "sa", "")));
		XdtsProfile noJar = profile("bad jar", "org.h2.Driver", "jdbc:h2:mem:x", "sa", "");
		noJar.driverFilePath = "${APP}lib/none.jar";
		// A driver file path naming a jar that does not exist also fails.
		assertThrows(Exception.class, () -> stub.putProfile(noJar));

		assertEquals(count, stub.getProfileList().size());
	}

	@Test
	void mariaDbIsTheMySqlKind() throws Exception {
		// Skipped by an assumption when the server binary is missing; the helper picks a free
		// port.
		MariaDbServer server = new MariaDbServer(tmp);
		int port = server.port;
		try {
			String url = "jdbc:mysql://127.0.0.1:" + port + "/mysql";
			XdtsProfile saved = null;
			// Retries every half second while the server starts: only the link-failure message is
			// retried, for at most 61 attempts (i from 0 to 60, about thirty seconds); any other
			// error is thrown at once.
			for (int i = 0; saved == null; i++) {
				try {
					saved = stub.putProfile(profile("mariadb", "com.mysql.jdbc.Driver", url, "root", ""));
				} catch (Exception ex) {
					// the server is still starting
					if (i == 60 || ex.getMessage() == null || !ex.getMessage().contains("Communications link failure")) {
						throw ex;
					}
					Thread.sleep(500);
				}
			}
			// The MySQL driver connected to MariaDB is recorded as the MySQL product.
			assertEquals(DatabaseProduct.MySQL.id, stub.getProfileById(saved.getEntityId()).productId);
			assertEquals(1, stub.connect(saved.getEntityId()).connectionCount);

			// The server rejects the wrong root password, and the driver's message contains
			// "Access denied".
			Exception ex = assertThrows(Exception.class, () -> stub.putProfile(profile("mariadb bad", "com.mysql.jdbc.Driver", url, "root", "wrong")));
			assertTrue(ex.getMessage().contains("Access denied"), ex.getMessage());
		} finally {
			// In finally, so the server process is stopped even when an assertion fails.
			server.stop();
		}
	}
}
