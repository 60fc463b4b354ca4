package jp.co.talrilia.module.wbs1.wcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.module.xweb.web.XwebWebSetup;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;

/**
 * The member site as the README starts it: the web application (src/main/webapp, its web.xml and jetty-web.xml) in
 * Jetty, its listener starting the program from app/BOOT-CONFIG-web (server side only) and the site setup on a copy of
 * the site files shipped in app/config, the site's properties from wbsv_site_property. Members sign in through the
 * stand-in and see my page with their points, an administrator the admin menu, a wrong password is refused; a failing
 * handler mails the webmaster through SMTP (GreenMail on 127.0.0.1), and nothing when mail delivery is disabled.
 */
class Wbs1MemberSiteTest {

	@TempDir
	static Path tmp;

	static Path app;

	static Server server;

	static String base;

	static GreenMail greenMail;

	@BeforeAll
	static void setUp() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();

		// the app folder of the try: the shipped site files, the site answering on this port; the pages' templates
		app = Files.createDirectory(tmp.resolve("app"));
		Path config = Path.of("app/config");
		try (Stream<Path> paths = Files.walk(config)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, app.resolve("config").resolve(config.relativize(path).toString()));
			}
		}
		Path yaml = app.resolve("config/site/site1.yml");
		Files.writeString(yaml, Files.readString(yaml).replace(":8080", ":" + port));
		Files.createSymbolicLink(app.resolve("web_server"), Path.of("app/web_server").toAbsolutePath());

		// the main database as a first start makes it, and the rows made for the try: the site's properties, a member
		// and an administrator with points
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", app.toString() });
		new XsysServerModule().init();
		try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().createSession("main", Wbs1MemberSiteTest.class)) {
			update(dtsSession, "INSERT INTO wbsv_site_property (id, key_, value_) VALUES (1, 'siteName', 'Try Site'), (1, 'homePath', '/Wbs1LoginWCB.login'),"
					+ " (1, 'theme', 'dark_gray_blue'), (1, 'mail.smtp.host', '127.0.0.1'), (1, 'mail.smtp.port', ?), (1, 'mailSenderAddress', 'site@example.com'),"
					+ " (1, 'mailDestination', 'webmaster@example.com'), (1, 'mailSubjectPrefix', '[Try Site] ')", Integer.toString(greenMail.getSmtp().getPort()));
			update(dtsSession, "INSERT INTO wbs1_account (person_id, login_id, password_, nickname, administrator) VALUES (7, 'hanako@example.com', ?, 'hanako', FALSE),"
					+ " (8, 'admin@example.com', ?, 'admin', TRUE)", Wbs1LoginWCB.toPasswordHash("secret-7"), Wbs1LoginWCB.toPasswordHash("secret-8"));
			update(dtsSession, "INSERT INTO wbs1_person_basic (id, first_name, last_name, sex_code) VALUES (7, '花子', '山田', 2), (8, '太郎', '管理', 1)");
			update(dtsSession, "INSERT INTO wbs1_address (person_id, postal_code, prefecture_name, city_name) VALUES (7, '5300001', '大阪府', '大阪市北区')");
			update(dtsSession, "INSERT INTO wbs1_point_header (person_id, total) VALUES (7, 1250), (8, 30)");
			dtsSession.commit();
		}

		// mvn jetty:run -DappDir=<app>
		System.setProperty("appDir", app.toString());
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setParentLoaderPriority(true);
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(webApp);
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
		greenMail.stop();
	}

	static HttpResponse<String> get(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> signIn(HttpClient client, String loginId, String password) throws Exception {
		String body = "loginId=" + URLEncoder.encode(loginId, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/Wbs1LoginWCB.login"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	static HttpClient newClient() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	@Test
	void theSiteFilesAndPropertiesMakeTheSite() throws Exception {
		// "/" goes to the site's home path: the sign-in page, titled with the site's name
		Document signIn = Jsoup.parse(get(newClient(), "/").body());
		assertEquals("Sign in - Try Site", signIn.title());
		assertNotNull(signIn.selectFirst("input[name=password]"));

		// the web server XML must give a positive validation interval
		Path xml = app.resolve("config/web_server.xml");
		String text = Files.readString(xml);
		WbsContainer webContainer = WbsResourceHolder.getInstance().webContainer;
		Files.writeString(xml, "<web_server><sessionTimeout>1800</sessionTimeout></web_server>");
		try {
			Exception ex = assertThrows(Exception.class, () -> new XwebWebSetup().setup());
			assertTrue(ex.getMessage().contains("sessionValidationInterval"), ex.getMessage());
		} finally {
			Files.writeString(xml, text);
			WbsResourceHolder.getInstance().webContainer = webContainer;
		}
	}

	@Test
	void memberSignsInAndSeesMyPageWithPoints() throws Exception {
		HttpClient client = newClient();
		// not signed in: no my page
		assertFalse(get(client, "/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));

		// a wrong password is refused: the sign-in form again, still no my page
		HttpResponse<String> refused = signIn(client, "hanako@example.com", "wrong");
		assertEquals(200, refused.statusCode());
		assertNotNull(Jsoup.parse(refused.body()).selectFirst("input[name=password]"), refused.body());
		assertFalse(get(client, "/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));

		// the right password: redirected to my page
		HttpResponse<String> signedIn = signIn(client, "Hanako@example.com", "secret-7");
		assertEquals(302, signedIn.statusCode());
		assertTrue(signedIn.headers().firstValue("Location").orElse("").endsWith("/Wbs1MyPageWCB.myPage"));
		HttpResponse<String> myPage = get(client, "/Wbs1MyPageWCB.myPage");
		assertEquals(200, myPage.statusCode());
		Document doc = Jsoup.parse(myPage.body());
		assertTrue(doc.text().contains("現在のポイント： 1250 pt"), myPage.body());
		// not an administrator: no admin menu; the left navigation and the account management button
		assertFalse(doc.text().contains("管理者メニュー"));
		assertNotNull(doc.selectFirst("nav a[href$=Wbs1LoginWCB.logout]"));
		assertNotNull(doc.selectFirst("a[href$=Wbs1MyPageWCB.accountMenu]"));

		// the account menu: the person's address
		HttpResponse<String> accountMenu = get(client, "/Wbs1MyPageWCB.accountMenu");
		assertTrue(accountMenu.body().contains("大阪府 大阪市北区"), accountMenu.body());
		assertTrue(accountMenu.body().contains("〒 530-0001"), accountMenu.body());

		// sign out: my page is gone again
		get(client, "/Wbs1LoginWCB.logout");
		assertFalse(get(client, "/Wbs1MyPageWCB.myPage").body().contains("現在のポイント"));
	}

	@Test
	void anAdministratorSeesTheAdminMenu() throws Exception {
		HttpClient client = newClient();
		assertEquals(302, signIn(client, "admin@example.com", "secret-8").statusCode());
		Document doc = Jsoup.parse(get(client, "/Wbs1MyPageWCB.myPage").body());
		assertTrue(doc.text().contains("現在のポイント： 30 pt"), doc.html());
		assertTrue(doc.text().contains("管理者メニュー"), doc.html());
	}

	@Test
	void aFailingHandlerMailsTheWebmasterUnlessDeliveryIsDisabled() throws Exception {
		// a data source that does not exist: the handler fails, the error page, the webmaster mail
		String failing = "/XdtsDataViewWCB.dataView?XdtsWebParm.dataSourceId=9999&XdtsWebParm.schemaObjectType=table&XdtsWebParm.schemaObjectId=X";
		HttpResponse<String> response = get(newClient(), failing);
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("An error has occurred"), response.body());
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals("[Try Site] Error", message.getSubject());
		assertEquals("site@example.com", message.getFrom()[0].toString());
		assertEquals("webmaster@example.com", message.getAllRecipients()[0].toString());
		assertTrue(message.getContent().toString().contains("Exception"), message.getContent().toString());

		// mail delivery disabled in the mail delivery XML: the same failure sends nothing
		Files.writeString(app.resolve("config/mail_delivery.xml"), "<mail_delivery><enabled>false</enabled></mail_delivery>");
		WbsContainer webContainer = WbsResourceHolder.getInstance().webContainer;
		try {
			new XwebWebSetup().setup();
		} finally {
			WbsResourceHolder.getInstance().webContainer = webContainer;
		}
		assertEquals(500, get(newClient(), failing).statusCode());
		assertFalse(greenMail.waitForIncomingEmail(3000, 2));
	}
}
