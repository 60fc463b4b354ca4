/*
 * Checks what XsysServerModule.init does to a fresh app folder and what a profile list call then
 * returns. The first init must create the H2 file data/main.mv.db at schema version 7. Two
 * xdts_profile rows are then saved and committed, and a second init on the same folder must reuse
 * that database. profileList is called through a local RMI agent. The result set of the handle it
 * registers is read straight from ScfServerContainer to check the rows and their order.
 */
package jp.co.talrilia.module.xsys.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.rmo.XdtsProfileRMO;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.scf3.server.ScfSqlHandleResource;
import jp.co.talrilia.scf5.dao.ScfSchemaVersionDAO;
import jp.co.talrilia.sql.SqlResultSet;

/**
 * XsysServerModule: a new app directory gets data/main from schema_v1.sql, raised to version 7;
 * the DB Tool's first window then lists xdts_profile through XdtsProfileRMO.profileList.
 */
class XsysServerModuleTest {

	@TempDir
	Path tmp;

	@Test
	void initCreatesMainDatabaseAtVersion7AndProfileListReturnsItsRows() throws Exception {
		File appDir = tmp.resolve("app").toFile();
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", appDir.getPath() });

		// init reads the app folder from the arguments set just above, so that call must come
		// first.
		new XsysServerModule().init();
		assertTrue(new File(appDir, "data/main.mv.db").exists());

		// The finally block releases the session with desturuct whether or not the assertions
		// pass.
		DtsSession session = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main").createSession(this);
		try {
			assertEquals(7, ScfSchemaVersionDAO.getInstance().getLatest(session).versionId);
			assertTrue(session.getSqlContext().existTable(session.getConnection(), "xfil_crawl"));
			// driver_file_path is added by version 2
			XdtsProfile profile = new XdtsProfile();
			// The first row saved has group b and the second group a, so ordering by group differs
			// from insertion order.
			profile.group = "b";
			profile.name = "local";
			profile.driver = "org.h2.Driver";
			profile.driverFilePath = "${APP}lib/h2.jar";
			XdtsProfileDAO.getInstance().putEntity(session, profile);
			profile = new XdtsProfile();
			profile.group = "a";
			profile.name = "remote";
			XdtsProfileDAO.getInstance().putEntity(session, profile);
			session.commit();
			// In the fresh database the first row saved gets id 1; its driverFilePath must come
			// back unchanged, ${APP} included.
			assertEquals("${APP}lib/h2.jar", XdtsProfileDAO.getInstance().getById(session, 1).driverFilePath);
		} finally {
			session.desturuct();
		}

		// The database exists now: it is opened, not made again, and stays at version 7
		new XsysServerModule().init();

		RmiLocalAgent agent = new RmiLocalAgent();
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsProfileRMO.class.getName());
		rmiReq.setMethodName(XdtsProfileRMO.Method.profileList.getMethodName());
		// The request names the RMO class and method as strings; the local agent dispatches the
		// call in this JVM.
		RmiRespons rmiRes = agent.invoke(rmiReq);
		// hId identifies the registered handle that keeps the query's result set open.
		String handleId = (String) rmiRes.getObject("hId");
		assertNotNull(handleId);
		@SuppressWarnings("unchecked")
		List<BcTableColumn> tableColumnList = (List<BcTableColumn>) rmiRes.getObject("tableColumnList");
		List<String> columnNames = new ArrayList<>();
		for (BcTableColumn tableColumn : tableColumnList) {
			columnNames.add(tableColumn.getMmdField().tableColumnName);
		}
		// Column names are table-qualified; the 0-based index found here becomes the 1-based
		// column number nameIndex + 1 when reading below.
		int nameIndex = columnNames.indexOf("xdts_profile.name_");
		assertTrue(nameIndex >= 0, columnNames.toString());

		// The rows wait in the result set of the registered handle, for ScfDatabaseRMO.getNextRecord
		ScfSqlHandleResource handleResource = (ScfSqlHandleResource) ScfServerContainer.getInstance().getHandleManager()
			.getHandle(handleId, true).getHandleResource(0);
		// tb_rs must equal 2, matching the two rows saved above.
		assertEquals(2, rmiRes.getObject("tb_rs"));
		SqlResultSet rs = handleResource.getResultSet();
		List<String> names = new ArrayList<>();
		// The handle's result set is read to its end, giving the names in the order the query
		// returned them.
		while (rs.next()) {
			names.add(rs.getString(nameIndex + 1));
		}
		// group order: "a" remote, then "b" local
		assertEquals(List.of("remote", "local"), names);
	}
}
