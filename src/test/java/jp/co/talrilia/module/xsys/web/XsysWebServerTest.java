package jp.co.talrilia.module.xsys.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1LoginWCB;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.httpserver.XdtsHttpServerController;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.module.xdts.stub.XdtsHttpServerStub;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.rmo.XsysWebServerRMO;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.session.WbsHttpSession;

/**
 * The DB Tool's web server as the WEB Server window drives it: the saved settings, Start (XsysWebServerRMO.start: menus,
 * Jetty), the DB search pages in plain HTTP (menu, a table's form, a search with a condition, DataTables paging through
 * dataTablesAjax, ORDER BY and LIMIT), the not-found page, the image list page, the member site's sign-in and my page on
 * the main database, a port in use, Stop, a Start after a failed one.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class XsysWebServerTest {

	@TempDir
	static Path tmp;

	static int port;

	static String base;

	static XdtsProfile profile;

	static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeAll
	static void setUp() throws Exception {
		System.setProperty("derby.stream.error.file", tmp.resolve("derby.log").toString());
		AfbApplication application = AfbApplication.getInstance();
		application.setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		application.properties.setProperty("type", XsysConstants.AppType.DatabaseClient.appType);
		// the pages' template and assets from the repository's resource folder
		application.getAppMap().put("webRresourceDir", new File("app/web_server/resource").getAbsolutePath());
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());

		// the data source to publish: 25 customers, 10 of them in Osaka
		String url = "jdbc:h2:mem:web_search;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40))");
			for (int i = 1; i <= 25; i++) {
				stmt.execute("INSERT INTO CUSTOMER VALUES (" + i + ", 'name" + i + "', '" + (i % 5 < 2 ? "Osaka" : "Tokyo") + "')");
			}
		}
		profile = new XdtsProfile();
		profile.name = "search db";
		profile.driver = "org.h2.Driver";
		profile.url = url;
		profile.user = "sa";
		profile.password = "";
		profile = XdtsProfileStub.getInstance().putProfile(profile);

		// the image list page's folder
		File gomatachi = tmp.resolve("app/data/gomatachi").toFile();
		gomatachi.mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(gomatachi, "cat 1.png"));

		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
	}

	@AfterAll
	static void tearDown() throws Exception {
		XdtsHttpServerStub.getInstance().stop();
	}

	/** Start as the window sends it: the settings map of all tabs as JSON in the site context */
	static BcResult start(int port) throws Exception {
		WbsSiteContext siteContext = XdtsHttpServerStub.getInstance().getSiteContext();
		@SuppressWarnings("unchecked")
		Map<String, String> map = JacksonUtil.getObjectMapper().readValue(siteContext.propertyMap.get(XdtsConstants.Property.webServer.name()),
				Map.class);
		map.put(XsysConstants.HttpServerProperty.hostName.name(), "127.0.0.1");
		map.put(XsysConstants.HttpServerProperty.port.name(), Integer.toString(port));
		map.put(XdtsConstants.HttpServerProperty.table.name(), "true");
		map.put(XdtsConstants.Property.dataSourceId.name(), Integer.toString(profile.getEntityId()));
		siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), JacksonUtil.getObjectMapper().writeValueAsString(map));

		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysWebServerRMO.class.getName());
		rmiReq.setMethodName(XsysWebServerRMO.Method.start.name());
		rmiReq.addData(siteContext);
		rmiReq.putData("lhId", ScfServerLoggerManager.getInstance().createLogger(new ConcurrentLinkedQueue<byte[]>()));
		return (BcResult) ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
	}

	static HttpResponse<String> get(String url) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/** the name of the form's input in the row whose label ends with the given text */
	static String inputName(Document formDoc, String label) {
		Element row = formDoc.select("div.extw_row").stream().filter(e -> e.selectFirst("p") != null
				&& e.selectFirst("p").text().toLowerCase().endsWith(label)).findFirst().orElse(null);
		assertNotNull(row, formDoc.html());
		return row.selectFirst("input, select, textarea").attr("name");
	}

	/** submits the search form; returns the URL that the result table reads its rows from */
	static String search(Map<String, String> params) throws Exception {
		HttpResponse<String> searched = post(base + "/XdtsDataViewWCB.dataView", params);
		assertEquals(200, searched.statusCode(), searched.body());
		// DataTables shows the rows in the order of the query (ORDER BY) until a column is clicked
		assertTrue(searched.body().contains("order: [],"), searched.body());
		Matcher matcher = Pattern.compile("\\./XdtsDataViewWCB\\.dataTablesAjax\\?token=[0-9a-zA-Z_]+").matcher(searched.body());
		assertTrue(matcher.find(), searched.body());
		return base + matcher.group().substring(1);
	}

	/** the IDs of all rows of a search, in the order of the result */
	static String ids(Map<String, String> params) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (JsonNode row : JacksonUtil.getObjectMapper().readTree(get(search(params)).body()).get("data")) {
			ids.append(ids.length() == 0 ? "" : ",").append(row.get(0).asText());
		}
		return ids.toString();
	}

	@Test
	@Order(1)
	void startSavesTheSettingsAndServesTheSearchSite() throws Exception {
		BcResult result = start(port);
		assertFalse(result.hasError(), result.getErrorList().toString());
		assertEquals("http://127.0.0.1:" + port, result.getUserObject());
		// the settings were saved: the window reads them back when it opens again
		String json = XdtsHttpServerStub.getInstance().getSiteContext().propertyMap.get(XdtsConstants.Property.webServer.name());
		assertTrue(json.contains("\"port\":\"" + port + "\""), json);

		// "/" shows the menu: one card for the data source, a link per table
		HttpResponse<String> menu = get(base + "/");
		assertEquals(200, menu.statusCode());
		Document menuDoc = Jsoup.parse(menu.body(), base + "/");
		assertTrue(menuDoc.text().contains("search db"), menu.body());
		Element link = menuDoc.selectFirst("a:contains(CUSTOMER)");
		assertNotNull(link, menu.body());

		// the table's condition form
		HttpResponse<String> form = get(link.absUrl("href"));
		assertEquals(200, form.statusCode(), form.body());
		Document formDoc = Jsoup.parse(form.body(), base + "/");
		String token = formDoc.selectFirst("input[name=token]").val();
		String cityInput = inputName(formDoc, "city");

		// search with a condition: the rows come through dataTablesAjax, a page at a time
		Map<String, String> params = new LinkedHashMap<>();
		params.put("token", token);
		params.put("mode", "submit");
		params.put(cityInput, "Osaka");
		String ajax = search(params);
		JsonNode page1 = JacksonUtil.getObjectMapper().readTree(get(ajax + "&draw=1&start=0&length=4").body());
		assertEquals(10, page1.get("recordsTotal").asInt());
		assertEquals(4, page1.get("data").size());
		JsonNode page3 = JacksonUtil.getObjectMapper().readTree(get(ajax + "&draw=2&start=8&length=4").body());
		assertEquals(2, page3.get("data").size());
		for (JsonNode row : page1.get("data")) {
			assertEquals("Osaka", row.get(2).asText());
		}

		// ORDER BY and LIMIT of the form: alone, and with the condition
		String orderBy = inputName(formDoc, "order by");
		String limit = inputName(formDoc, "limit");
		params.put(cityInput, "");
		params.put(orderBy, "ID DESC");
		params.put(limit, "");
		String ids = ids(params);
		assertTrue(ids.startsWith("25,24,23,"), ids);
		assertEquals(25, ids.split(",").length);
		params.put(orderBy, "");
		params.put(limit, "3");
		assertEquals(3, ids(params).split(",").length);
		params.put(cityInput, "Osaka");
		params.put(orderBy, "ID DESC");
		assertEquals("25,21,20", ids(params));
		// the form's searches hold only the connection of its last result
		DtsConnectionManagerImpl pool = (DtsConnectionManagerImpl) XdtsSessionFactoryManager.getInstance()
				.getSessionFactory(profile.getEntityId(), false).getConnectionManager();
		assertEquals(1, pool.getLendingQueue().size());
	}

	@Test
	@Order(2)
	void aWrongPathAndAFailingHandlerShowTheSitesPages() throws Exception {
		HttpResponse<String> response = get(base + "/no/such/page");
		assertEquals(404, response.statusCode());
		assertTrue(response.body().contains("404"), response.body());
		assertTrue(response.body().contains("Database Search Service"), response.body());

		// a data source that does not exist: the handler fails and the error page says so
		response = get(base + "/XdtsDataViewWCB.dataView?XdtsWebParm.dataSourceId=9999&XdtsWebParm.schemaObjectType=table&XdtsWebParm.schemaObjectId=X");
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("An error has occurred"), response.body());
		assertTrue(response.body().contains("Database Search Service"), response.body());
	}

	@Test
	@Order(3)
	void theImageListShowsTheFilesOfItsFolder() throws Exception {
		HttpResponse<String> page = get(base + "/gomatachi");
		assertEquals(200, page.statusCode());
		Element image = Jsoup.parse(page.body(), base + "/").selectFirst("img[title=cat 1.png]");
		assertNotNull(image, page.body());
		HttpResponse<byte[]> thumbnail = client.send(HttpRequest.newBuilder(URI.create(image.absUrl("src"))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, thumbnail.statusCode());
		BufferedImage read = ImageIO.read(new java.io.ByteArrayInputStream(thumbnail.body()));
		assertEquals(200, read.getWidth());
		// an image the page did not list is not served
		assertEquals(404, get(base + "/gomatachi?imageId=..%2F..%2Fsecret.png").statusCode());

		// image1 lists the filer's files from the database: a file found by the existence check, not one that is missing
		XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
		try (DtsSession session = DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain().createSession("test")) {
			for (String name : new String[] { "cat 1.png", "gone.png" }) {
				XfilUriEntity uriEntity = new XfilUriEntity();
				uriEntity.directory = tmp.resolve("app/data/gomatachi").toString();
				uriEntity.name = name;
				uriEntity.extention = "png";
				XfilServerUtil.getInstance().checkFileExists(uriEntity, BcLogUtil.getDefaultLogger());
				dao.putEntity(session, uriEntity);
			}
			session.commit();
		}
		Document imageList = Jsoup.parse(get(base + "/image1").body(), base + "/");
		assertNotNull(imageList.selectFirst("img[title=cat 1.png]"), imageList.html());
		assertNull(imageList.selectFirst("img[title=gone.png]"), imageList.html());
	}

	@Test
	@Order(4)
	void aMemberSignsInAndSeesMyPageFromTheMainDatabase() throws Exception {
		// no site data source is named here: the member site's tables are the program's main database
		try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().createSession("main", XsysWebServerTest.class);
				PreparedStatement stmt = dtsSession.getConnection().prepareStatement("INSERT INTO wbs1_account (person_id, login_id, password_)"
						+ " VALUES (7, 'hanako@example.com', ?); INSERT INTO wbs1_point_header (person_id, total) VALUES (7, 1250)")) {
			stmt.setString(1, Wbs1LoginWCB.toPasswordHash("secret-7"));
			stmt.executeUpdate();
			dtsSession.commit();
		}
		assertEquals(200, get(base + "/Wbs1LoginWCB.login").statusCode());
		HttpResponse<String> signedIn = post(base + "/Wbs1LoginWCB.login", Map.of("loginId", "hanako@example.com", "password", "secret-7"));
		assertEquals(302, signedIn.statusCode(), signedIn.body());
		HttpResponse<String> myPage = get(base + "/Wbs1MyPageWCB.myPage");
		assertEquals(200, myPage.statusCode(), myPage.body());
		assertTrue(Jsoup.parse(myPage.body()).text().contains("現在のポイント： 1250 pt"), myPage.body());
	}

	@Test
	@Order(5)
	void stopClosesThePortAndAPortInUseEndsInTheFailure() throws Exception {
		// the search's session is held by the container until the server stops
		WbsContainer container = WbsResourceHolder.getInstance().webContainer;
		assertFalse(container.sessionMap.isEmpty());
		XdtsHttpServerStub.getInstance().stop();
		assertTrue(container.sessionMap.isEmpty());
		assertThrows(ConnectException.class, () -> get(base + "/"));
		try (ServerSocket busy = new ServerSocket(0)) {
			BcResult result = start(busy.getLocalPort());
			assertTrue(result.hasError());
			// so does the data view server's controller, instead of waiting for a start that never comes
			result = assertTimeoutPreemptively(Duration.ofSeconds(30),
					() -> new XdtsHttpServerController().start(new WbsSiteContext(), "localhost", busy.getLocalPort(), 60));
			assertTrue(result.hasError());
		}
		// the next Start on a free port reports no error of the failed one, and Stop closes that server
		BcResult result = start(port);
		assertFalse(result.hasError(), result.getErrorList().toString());
		assertEquals(200, get(base + "/").statusCode());
		XdtsHttpServerStub.getInstance().stop();
		assertThrows(ConnectException.class, () -> get(base + "/"));
	}

	@Test
	@Order(5)
	void theContainersServiceDropsTheSessionsPastTheirTime() throws Exception {
		WbsContainer container = new WbsContainer();
		container.siteContextDefault = new WbsSiteContext();
		container.siteContextDefault.sessionValidationInterval = 1;
		WbsHttpSession idle = new WbsHttpSession("idle", null, 1);
		container.sessionMap.put("idle", idle);
		container.sessionMap.put("kept", new WbsHttpSession("kept", null, 0));
		container.startService();
		for (int i = 0; i < 50 && container.sessionMap.containsKey("idle"); i++) {
			Thread.sleep(100);
		}
		assertEquals(Set.of("kept"), container.sessionMap.keySet());
		assertNotNull(idle.getInvalidatedTime());
		container.stopService();
	}
}
