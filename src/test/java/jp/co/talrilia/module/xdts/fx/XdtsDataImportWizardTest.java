/*
 * Runs a CSV import through the same remote methods the wizard calls, with RmiLocalAgent invoking
 * XdtsImportRMO in process against an H2 file database in a temporary folder. createTable has to
 * come before dataImport; both get the same profile and the same import context, whose model
 * XdtsDataImportWizard.createModel builds from the CSV header under the table name "city". After
 * that the real wizard is shown on the FX thread so its layout can be checked.
 */
package jp.co.talrilia.module.xdts.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.tbcp.fx.TbcpInstructionPaneTest;
import jp.co.talrilia.module.xdts.model.XdtsImportContext;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.rmo.XdtsImportRMO;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * Data import as the wizard sends it: the CSV header gives the columns of the new table
 * (XdtsImportRMO.createTable), then dataImport (XdtsImportTask) adds the rows; a quoted value keeps its
 * comma and line break, an empty value is NULL, and a row with another column count stops the import
 * naming its row. The wizard's Browse button lies inside its window.
 */
class XdtsDataImportWizardTest {

	@TempDir
	Path tmp;

	@Test
	void csvIsImportedIntoNewTable() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// Runs after the app directory argument is set, so the module starts inside the temporary
		// folder.
		new XsysServerModule().init();
		String url = "jdbc:h2:" + tmp.resolve("target").toAbsolutePath();
		XdtsProfile profile = new XdtsProfile();
		profile.driver = "org.h2.Driver";
		profile.url = url;
		profile.user = "sa";

		File csv = tmp.resolve("city.csv").toFile();
		// Sapporo's note is empty and should become NULL; Sendai's quoted note holds doubled
		// quotes, a comma and a line break, which must all survive as one value.
		Files.writeString(csv.toPath(), "code,name,note\n1,Sapporo,\n2,Sendai,\"north, \"\"east\"\"\nline2\"\n");
		XdtsImportContext importContext = new XdtsImportContext();
		importContext.file = csv;
		importContext.mmdModel = XdtsDataImportWizard.createModel(csv, "city");
		RmiLocalAgent agent = new RmiLocalAgent();
		agent.invoke(request(XdtsImportRMO.METHOD_createTable, profile, importContext));
		agent.invoke(request(XdtsImportRMO.METHOD_dataImport, profile, importContext));

		List<String> rows = new ArrayList<>();
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT code, name, note FROM city ORDER BY code")) {
			while (rs.next()) {
				// getString returns null for a NULL column, and string concatenation turns it into
				// "null", which gives "1|Sapporo|null".
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			}
		}
		assertEquals(List.of("1|Sapporo|null", "2|Sendai|north, \"east\"\nline2"), rows);

		// Rewrites the file that importContext already points at; "4,Osaka" has two values instead
		// of three. Counting the header as row 1, Nagoya is row 2 and Osaka row 3, which is the
		// row named in the message.
		Files.writeString(csv.toPath(), "code,name,note\n3,Nagoya,\n4,Osaka\n");
		Exception ex = assertThrows(Exception.class, () -> agent.invoke(request(XdtsImportRMO.METHOD_dataImport, profile, importContext)));
		assertTrue(String.valueOf(ex.getMessage()).contains("Row 3"), ex.getMessage());

		// the wizard's file field is narrowed so that its Browse button stays inside the 720 px window
		ScfClientContainer.getInstance().setAgent(agent);
		CompletableFuture<XdtsDataImportWizard> shown = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				XdtsDataImportWizard wizard = new XdtsDataImportWizard();
				// Queued before show, so the future is completed from the FX event queue once show
				// has started, even if show does not return until the window closes.
				Platform.runLater(() -> shown.complete(wizard));
				wizard.show((Window) null, null);
			} catch (Throwable th) {
				shown.completeExceptionally(th);
			}
		});
		XdtsDataImportWizard wizard = shown.get(60, TimeUnit.SECONDS);
		// Runs on the FX thread through the other tests' helpers, because it reads layout state.
		assertTrue(XdtsProfilePaneTest.onFx(() -> TbcpInstructionPaneTest.insideWindow(wizard.browseButton)));
		XdtsProfilePaneTest.onFx(() -> {
			wizard.close();
			return null;
		});
	}

	private static RmiRequest request(String methodName, XdtsProfile profile, XdtsImportContext importContext) {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsImportRMO.class.getName());
		rmiReq.setMethodName(methodName);
		// Both methods get the same two data items, added in the same order: profile first, then
		// the import context.
		rmiReq.addData(profile);
		rmiReq.addData(importContext);
		return rmiReq;
	}
}
