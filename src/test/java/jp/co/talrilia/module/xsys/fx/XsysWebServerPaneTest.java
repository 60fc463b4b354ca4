package jp.co.talrilia.module.xsys.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.Tab;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsHttpServerStub;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * The WEB Server window of the DB Tool: its tabs load the saved settings (the defaults at first), check the input of every
 * tab, start the server with Start, stop it with Stop, and Close only hides the window.
 */
class XsysWebServerPaneTest {

	@TempDir
	static Path tmp;

	/** runs on the FX thread and waits for the result */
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

	@Test
	void theWindowLoadsChecksStartsAndStopsTheServer() throws Exception {
		AfbApplication application = AfbApplication.getInstance();
		application.setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		application.properties.setProperty("type", XsysConstants.AppType.DatabaseClient.appType);
		application.getAppMap().put("webRresourceDir", new File("app/web_server/resource").getAbsolutePath());
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		XdtsProfile profile = new XdtsProfile();
		profile.name = "window db";
		profile.driver = "org.h2.Driver";
		profile.url = "jdbc:h2:mem:web_window";
		profile.user = "sa";
		profile.password = "";
		profile = XdtsProfileStub.getInstance().putProfile(profile);
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		XsysWebServerPane pane = fx(() -> new XsysWebServerPane());
		// shown as the menu shows it (show waits on the FX thread until the window is hidden)
		FxPlatform.runLater(() -> {
			try {
				pane.show(null, "WEB Server");
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		for (int i = 0; i < 100 && !fx(() -> pane.getStage() != null && pane.getStage().isShowing()); i++) {
			Thread.sleep(100);
		}
		// the tabs of the DB Tool, filled with the defaults
		List<String> tabs = fx(() -> pane.tabPane.getTabs().stream().map(Tab::getText).collect(Collectors.toList()));
		assertEquals(List.of("Basic settings", "Menu", "Data Source"), tabs);
		Map<String, String> stored = new HashMap<>();
		fx(() -> {
			for (XsysWebServerSetting setting : pane.httpServerSubList) {
				setting.storeData(stored);
			}
			return null;
		});
		assertEquals("localhost", stored.get(XsysConstants.HttpServerProperty.hostName.name()));
		assertEquals("8080", stored.get(XsysConstants.HttpServerProperty.port.name()));

		// nothing to show and no data source ticked: Start is refused with the tabs' messages
		BcResult result = fx(() -> {
			BcResult r = new BcResult();
			for (XsysWebServerSetting setting : pane.httpServerSubList) {
				r.addResult(setting.validate());
			}
			return r;
		});
		assertEquals(2, result.getErrorList().size(), result.getErrorList().toString());

		// the user's input: a free port, tables, the data source; then Start
		stored.put(XsysConstants.HttpServerProperty.hostName.name(), "127.0.0.1");
		stored.put(XsysConstants.HttpServerProperty.port.name(), Integer.toString(port));
		stored.put(XdtsConstants.HttpServerProperty.table.name(), "true");
		stored.put(XdtsConstants.Property.dataSourceId.name(), Integer.toString(profile.getEntityId()));
		fx(() -> {
			for (XsysWebServerSetting setting : pane.httpServerSubList) {
				setting.setData(stored);
			}
			pane.startButton.fire();
			return null;
		});
		for (int i = 0; i < 600 && fx(() -> pane.stopButton.isDisabled()); i++) {
			Thread.sleep(100);
		}
		assertFalse(fx(() -> pane.stopButton.isDisabled()));
		HttpClient client = HttpClient.newHttpClient();
		URI uri = URI.create("http://127.0.0.1:" + port + "/");
		HttpResponse<String> menu = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, menu.statusCode());
		assertTrue(menu.body().contains("window db"), menu.body());

		// Close hides the window and the server keeps running; Stop closes the port
		fx(() -> {
			pane.closeButton.fire();
			return null;
		});
		assertFalse(fx(() -> pane.getStage().isShowing()));
		assertEquals(200, client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		fx(() -> {
			pane.stopButton.fire();
			return null;
		});
		assertFalse(fx(() -> pane.startButton.isDisabled()));
		assertThrows(ConnectException.class, () -> client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()));
		XdtsHttpServerStub.getInstance().stop();
	}
}
