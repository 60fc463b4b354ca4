package jp.co.talrilia.module.wbs1.wcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.wbfw.server.XdtsMailHelper;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.module.xweb.web.XwebWebSetup;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.servlet.WbsFilter;
import jp.co.talrilia.web.servlet.WbsFrontServlet;
import jp.co.talrilia.web.servlet.WbsServletContextListener;

/**
 * The member site as a servlet container starts it: the context listener with appStart true starts the application
 * (AfbApplication.startForServlet) and the site setup (XwebWebSetup: web server XML, mail delivery XML, the site's YAML
 * and its properties from wbsv_site_property); then a member signs in through the stand-in and sees my page with the
 * points and coupons of the site database; a wrong password is refused.
 */
class Wbs1MemberSiteTest {

	@TempDir
	static Path tmp;

	static Server server;

	static String base;

	static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeAll
	static void setUp() throws Exception {
		Path app = tmp.resolve("app");
		AfbApplication application = AfbApplication.getInstance();
		application.setMainArguments(new String[] { "-appDir", app.toString() });
		application.properties.setProperty("type", XsysConstants.AppType.DatabaseClient.appType);
		new XsysServerModule().init();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;

		// rows made for the try: site 1's properties, a member with points, address and coupons
		try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().createSession("main", Wbs1MemberSiteTest.class)) {
			update(dtsSession, "INSERT INTO wbsv_site_property (id, key_, value_) VALUES (1, 'siteName', 'Try Site'), (1, 'homePath', '/Wbs1LoginWCB.login'),"
					+ " (1, 'theme', 'dark_gray_blue'), (1, 'mail.smtp.host', '127.0.0.1')");
			update(dtsSession, "INSERT INTO wbs1_account (person_id, login_id, password_, nickname) VALUES (7, 'hanako@example.com', ?, 'hanako')",
					Wbs1LoginWCB.toPasswordHash("secret-7"));
			update(dtsSession, "INSERT INTO wbs1_person_basic (id, first_name, last_name, sex_code) VALUES (7, '花子', '山田', 2)");
			update(dtsSession, "INSERT INTO wbs1_address (person_id, postal_code, prefecture_name, city_name) VALUES (7, '5300001', '大阪府', '大阪市北区')");
			update(dtsSession, "INSERT INTO wbs1_point_header (person_id, total) VALUES (7, 1250)");
			Timestamp past = Timestamp.valueOf("2020-01-01 00:00:00");
			Timestamp future = Timestamp.valueOf("2099-12-31 00:00:00");
			update(dtsSession, "INSERT INTO wbs1_coupon_header (code_1, name_, start_date, end_date) VALUES ('C001', 'Coffee 100 yen off', ?, ?),"
					+ " ('C002', 'Free cake', ?, ?), ('C003', 'Old coupon', ?, ?)", past, future, past, future, past, past);
			update(dtsSession, "INSERT INTO wbs1_coupon_detail (code_2, code_1, person_id) VALUES ('0042', 'C002', 7)");
			dtsSession.commit();
		}

		// files made for the try: boot config (no setup class), web server and mail delivery XML, the site's YAML
		Files.createDirectories(tmp.resolve("boot"));
		Files.writeString(tmp.resolve("boot/config.xml"), "<config><application><name>Member site</name></application></config>");
		Files.createDirectories(app.resolve("config/site"));
		Files.writeString(app.resolve("config/web_server.xml"),
				"<web_server><sessionTimeout>1800</sessionTimeout><sessionValidationInterval>60</sessionValidationInterval>"
						+ "<closureCompile>false</closureCompile></web_server>");
		Files.writeString(app.resolve("config/mail_delivery.xml"), "<mail_delivery><enabled>false</enabled></mail_delivery>");
		Files.writeString(app.resolve("config/site/site1.yml"), "siteId: 1\ndataSourceName: main\nresourcePath:\n  - "
				+ new File("app/web_server/resource/default").getAbsolutePath() + "/\nserver: 127.0.0.1:" + port + "\n");

		// deployed as a servlet container would: listener, session filter, front servlet
		ServletContextHandler context = new ServletContextHandler();
		context.setInitParameter("bootConfigDir", tmp.resolve("boot").toString());
		context.addEventListener(new WbsServletContextListener());
		context.addFilter(WbsFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(WbsFrontServlet.class), "/");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
	}

	static void update(DtsSession dtsSession, String sql, Object... values) throws Exception {
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	static HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> signIn(String loginId, String password) throws Exception {
		String body = "loginId=" + URLEncoder.encode(loginId, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/Wbs1LoginWCB.login"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void siteSetupLoadsTheYamlSiteAndItsProperties() throws Exception {
		WbsContainer webContainer = WbsResourceHolder.getInstance().webContainer;
		WbsSiteContext site = webContainer.siteIdMap.get(1);
		assertNotNull(site);
		assertEquals("main", site.dataSourceName);
		assertEquals("Try Site", site.siteName);
		assertEquals("/Wbs1LoginWCB.login", site.homePath);
		assertEquals(1800, site.sessionTimeout);
		assertEquals("127.0.0.1", site.smptProperties.getProperty("mail.smtp.host"));
		assertEquals(site, webContainer.serverNameMap.get(base.substring("http://".length())));
		assertFalse(XdtsMailHelper.getInstance().active);
		// "/" goes to the site's home path: the sign-in page
		assertTrue(Jsoup.parse(get("/").body()).selectFirst("input[name=password]") != null);

		// the web server XML must give a positive validation interval
		Files.writeString(tmp.resolve("app/config/web_server.xml"), "<web_server><sessionTimeout>1800</sessionTimeout></web_server>");
		try {
			Exception ex = assertThrows(Exception.class, () -> new XwebWebSetup().setup());
			assertTrue(ex.getMessage().contains("sessionValidationInterval"), ex.getMessage());
		} finally {
			WbsResourceHolder.getInstance().webContainer = webContainer;
		}
	}

	@Test
	void memberSignsInAndSeesMyPageWithPointsAndCoupons() throws Exception {
		// not signed in: no my page
		assertFalse(get("/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));

		// a wrong password is refused: the sign-in form again, still no my page
		HttpResponse<String> refused = signIn("hanako@example.com", "wrong");
		assertEquals(200, refused.statusCode());
		assertNotNull(Jsoup.parse(refused.body()).selectFirst("input[name=password]"), refused.body());
		assertFalse(get("/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));

		// the right password: redirected to my page
		HttpResponse<String> signedIn = signIn("Hanako@example.com", "secret-7");
		assertEquals(302, signedIn.statusCode());
		assertTrue(signedIn.headers().firstValue("Location").orElse("").endsWith("/Wbs1MyPageWCB.myPage"));
		HttpResponse<String> myPage = get("/Wbs1MyPageWCB.myPage");
		assertEquals(200, myPage.statusCode());
		Document doc = Jsoup.parse(myPage.body());
		assertTrue(doc.text().contains("現在のポイント： 1250 pt"), myPage.body());
		// coupons: the available one, the held one with its code, not the expired one
		assertEquals(2, doc.select("button.couponButton").size(), myPage.body());
		assertTrue(doc.text().contains("Coffee 100 yen off"));
		assertEquals("C0020042", doc.selectFirst("button.couponButton[data-code2=0042] .couponCode").text());
		assertFalse(doc.text().contains("Old coupon"));
		// not an administrator: no admin menu; the left navigation and the account management button
		assertFalse(doc.text().contains("管理者メニュー"));
		assertNotNull(doc.selectFirst("nav a[href$=Wbs1LoginWCB.logout]"));
		assertNotNull(doc.selectFirst("a[href$=Wbs1MyPageWCB.accountMenu]"));

		// the account menu: the person's address
		HttpResponse<String> accountMenu = get("/Wbs1MyPageWCB.accountMenu");
		assertTrue(accountMenu.body().contains("大阪府 大阪市北区"), accountMenu.body());
		assertTrue(accountMenu.body().contains("〒 530-0001"), accountMenu.body());

		// sign out: my page is gone again
		get("/Wbs1LoginWCB.logout");
		assertFalse(get("/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));
	}
}
