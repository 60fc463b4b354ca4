/*
 * Saves a file handle setting through the stub, reads its JSON back with the editor's parser, and
 * lets the handler manager pick a handler from it. It then lists settings through the RMO by
 * keyword and checks when a setting may be deleted. The handler JSON comes from handlerJson, and
 * the list rows are read through the SQL handle that the list call leaves on the server. The
 * single test runs its steps in order because the later checks depend on the setting saved first.
 */
package jp.co.talrilia.module.xfil.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants.FileHandlerDef;
import jp.co.talrilia.module.xfil.common.XfilFileHandlerConfigUtil;
import jp.co.talrilia.module.xfil.dao.XfilCrawlerDAO;
import jp.co.talrilia.module.xfil.filehandler.XfilTextFileHandler;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;
import jp.co.talrilia.module.xfil.rmo.XfilFileHandlerConfigRMO;
import jp.co.talrilia.module.xfil.server.XfilFileHandlerManager;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.module.xsys.validation.XsysValidator;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.scf3.server.ScfSqlHandleResource;
import jp.co.talrilia.sql.SqlResultSet;

/**
 * Job 1 of the filer: file handle settings kept as JSON in xfil_file_handle_config, through
 * XfilFileHandleConfigStub -> XfilFileHandlerConfigRMO, read back by the editor
 * (XfilFileHandlerConfigUtil) and used by XfilFileHandlerManager to pick a file's handler.
 */
class XfilFileHandleConfigStubTest {

	@TempDir
	static Path tmp;

	static XfilFileHandleConfigStub stub = XfilFileHandleConfigStub.getInstance();

	@BeforeAll
	static void setUp() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
	}

	/** the handler list as the editor writes it: a Text handler for small files and a Video handler */
	static String handlerJson() throws Exception {
		// Each config starts from the editor's defaults for its kind, and only the values under
		// test are changed.
		XfilConfigDocument text = (XfilConfigDocument) XfilFileHandlerConfigUtil.createFileHandlerConfig(FileHandlerDef.Text);
		// fileMaxSize is in KB, so 1 admits files of up to 1024 bytes, as the manager check below
		// shows.
		text.fileMaxSize = 1;
		text.thumbnail = false;
		XfilConfigVideo video = (XfilConfigVideo) XfilFileHandlerConfigUtil.createFileHandlerConfig(FileHandlerDef.Video);
		video.intervalSec = 7;
		video.elapsedTime = true;
		// Priority 50 decides where the video entry lands when the list is read back.
		video.priority = 50;
		List<XfilAbstrractConfig> list = new ArrayList<>(List.of(text, video));
		// Written through the shared object mapper as a list of the abstract config type; the
		// read-back below gets each element back as its own subclass.
		return JacksonUtil.getObjectMapper().writeValueAsString(list);
	}

	@Test
	void savedSettingsAreListedReadBackAndPickTheHandlerOfAFile() throws Exception {
		XfilFileHandleConfig config = new XfilFileHandleConfig();
		// the editor refuses a setting without a name
		assertTrue(XsysValidator.getInstance().validateForGui(config).hasError());
		config.name = "small texts";
		config.note = "try";
		config.value = handlerJson();
		assertFalse(XsysValidator.getInstance().validateForGui(config).hasError());
		// put returns the saved entity; a positive id shows that a row was inserted.
		long id = stub.put(config).id;
		assertTrue(id > 0);

		// read back as the editor does: the JSON keeps each handler's kind and values, by priority
		XfilFileHandleConfig loaded = (XfilFileHandleConfig) stub.get(id);
		List<XfilAbstrractConfig> list = XfilFileHandlerConfigUtil.parseJson_v001(loaded.value);
		// Video was written second but comes back first, in the order that its priority 50 sets
		// against the Text default.
		XfilConfigVideo video = assertInstanceOf(XfilConfigVideo.class, list.get(0));
		assertEquals(7, video.intervalSec);
		assertTrue(video.elapsedTime);
		XfilConfigDocument text = assertInstanceOf(XfilConfigDocument.class, list.get(1));
		// fullText and the extension list are defaults from createFileHandlerConfig, kept through
		// the save and load.
		assertTrue(text.fullText);
		assertFalse(text.thumbnail);
		assertEquals("*.txt,*.csv,*.log,*.md", text.fileExtention);

		// the manager picks the handler by extension and size range (KB)
		try (DtsSession session = XfilServerUtil.getInstance().createDtsSession(this, -1)) {
			XfilFileHandlerManager manager = XfilFileHandlerManager.getInstance();
			// Worked cases: A.TXT at 1024 bytes matches the Text entry despite the upper case and
			// sits exactly at the 1 KB limit. At 1025 bytes the file is over the limit and no
			// handler is returned. a.pdf matches no entry at all.
			assertInstanceOf(XfilTextFileHandler.class, manager.getFileHandler(session, "A.TXT", 1024, id, new HashMap<>()));
			assertNull(manager.getFileHandler(session, "a.txt", 1025, id, new HashMap<>()));
			assertNull(manager.getFileHandler(session, "a.pdf", 10, id, new HashMap<>()));
		}

		// the list finds it by a word of its name or note
		assertEquals(List.of("small texts"), listNames("TRY"));
		assertEquals(List.of(), listNames("nothing"));
		// with no keyword every setting is listed, in id order (each id a parameter of the list's SQL)
		XfilFileHandleConfig other = new XfilFileHandleConfig();
		other.name = "videos";
		other.value = handlerJson();
		long otherId = stub.put(other).id;
		// otherId was assigned after id, so the id order lists "small texts" before "videos".
		assertEquals(List.of("small texts", "videos"), listNames(null));
		// Removed again so that the empty-list check at the end sees no rows.
		assertFalse(stub.delete(otherId).hasError());

		// it cannot be deleted while a crawler uses it
		XfilCrawler crawler = new XfilCrawler();
		crawler.name = "c";
		crawler.fileHandleConfigId = id;
		try (DtsSession session = XfilServerUtil.getInstance().createDtsSession(this, -1)) {
			// The crawler row is committed before the delete call, so the reference to the setting
			// is visible outside this session.
			XfilCrawlerDAO.getInstance().putEntity(session, crawler);
			session.commit();
			BcResult result = stub.delete(id);
			assertTrue(result.hasError());
			// The crawler is removed and committed in the same session, which frees the setting
			// for the next delete.
			XfilCrawlerDAO.getInstance().deleteEntity(session, crawler);
			session.commit();
		}
		assertFalse(stub.delete(id).hasError());
		assertNull(stub.get(id));
		assertEquals(List.of(), listNames(null));
		// Deleting an id that no longer exists is also reported as an error.
		assertTrue(stub.delete(id).hasError());
	}

	/** the names the list shows for a keyword */
	static List<String> listNames(String keyword) throws Exception {
		XfilAnalysisCondition condition = new XfilAnalysisCondition();
		condition.keyword = keyword;
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XfilFileHandlerConfigRMO.class.getName());
		rmiReq.setMethodName(XfilFileHandlerConfigRMO.Method.list.getMethodName());
		rmiReq.addData(condition);
		RmiRespons rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
		@SuppressWarnings("unchecked")
		List<BcTableColumn> columns = (List<BcTableColumn>) rmiRes.getObject("tableColumnList");
		int nameIndex = -1;
		for (int i = 0; i < columns.size(); i++) {
			// The name column is found by its table column name; if several columns matched, the
			// last one would win.
			if ("xfil_file_handle_config.name_".equals(columns.get(i).getMmdField().tableColumnName)) {
				nameIndex = i;
			}
		}
		// The server container is reached directly because client and server share this JVM in the
		// test; resource 0 holds the list's SQL result.
		ScfSqlHandleResource resource = (ScfSqlHandleResource) ScfServerContainer.getInstance().getHandleManager()
				.getHandle((String) rmiRes.getObject("hId"), true).getHandleResource(0);
		SqlResultSet rs = resource.getResultSet();
		List<String> names = new ArrayList<>();
		while (rs.next()) {
			// Result set columns are 1-based, hence nameIndex + 1.
			names.add(rs.getString(nameIndex + 1));
		}
		return names;
	}
}
