/*
 * Starts the filer's web server in-process over a crawled folder and checks its pages as a browser
 * would, over real HTTP. setUp prepares everything once: the app type, the resource folders, a
 * crawled folder of more than 25 files, a free port and the start request. The tests then share
 * base and entityMap, and tearDown stops the server. Forms are replayed by parsing the page with
 * Jsoup and posting its form data, and video playback is checked by driving headless Chromium
 * through its DevTools WebSocket.
 */
package jp.co.talrilia.module.xfil.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jsoup.Connection.KeyVal;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.parser.Parser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.stub.XdtsHttpServerStub;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilCrawlTest;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.rmo.XsysWebServerRMO;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;
import jp.co.talrilia.web.hls.HlsjsUtil;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * Job 6 of the filer: the web file list (XfilFileListWCB) on the WEB server as the WEB Server window starts it for the
 * movie_filer type (XsysWebServerRMO.start, home page "/file"): a keyword finds a file by a word inside it and shows its
 * thumbnail (poster, which refuses paths outside the thumbnails), a listed file's link answers its bytes and type,
 * "items per page" and the row limit reload the list, the video category queues the video's HLS segments, getProgress reports them as
 * JSON, hls serves them and hls.js plays them in headless Chromium.
 */
class XfilFileListWCBTest {

	@TempDir
	static Path tmp;

	/**
	 * Set at the end of setUp to the http address of the started server; every request in the
	 * tests is built from it.
	 */
	static String base;

	/**
	 * Entities of the crawled folder keyed by file name, used to find ids, folders and the
	 * expected bytes of each file.
	 */
	static Map<String, XfilUriEntity> entityMap;

	/**
	 * One client serves the page requests, the Chromium DevTools requests and the DevTools
	 * WebSocket.
	 */
	static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void setUp() throws Exception {
		AfbApplication application = AfbApplication.getInstance();
		application.setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// Set as an application property before the server module is initialised, together with
		// the app directory.
		application.properties.setProperty("type", XsysConstants.AppType.MovieFiler.appType);
		// the pages' template and assets from the repository's resource folder; "option" is the test's own
		Path resource = Files.createDirectories(tmp.resolve("resource"));
		// The link target is resolved against the working directory, so the test must run from a
		// folder that contains app/web_server/resource/default.
		Files.createSymbolicLink(resource.resolve("default"), new File("app/web_server/resource/default").getAbsoluteFile().toPath());
		// The "option" folder next to "default" is created later by the video test for its own
		// check page.
		application.getAppMap().put("webRresourceDir", resource.toString());
		new XsysServerModule().init();
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
		// the folder of each kind, an image, and more files than the first page holds
		Path dir = XfilCrawlTest.createFolder(tmp, "web");
		// A 64x48 PNG adds an image type for the resource test.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("picture.png").toFile());
		// The twenty filler files x10 to x29 bring the folder to 29 files, or 30 with the movie,
		// which is more than the 25 cells of the first page.
		for (int i = 10; i < 30; i++) {
			Files.writeString(dir.resolve("x" + i + ".txt"), "filler " + i);
		}
		// crawl also waits until every task group is idle, so the server starts over a fully
		// indexed folder.
		entityMap = XfilCrawlTest.crawl(dir);

		// Start as the WEB Server window sends it
		WbsSiteContext siteContext = XdtsHttpServerStub.getInstance().getSiteContext();
		@SuppressWarnings("unchecked")
		Map<String, String> map = JacksonUtil.getObjectMapper().readValue(siteContext.propertyMap.get(XdtsConstants.Property.webServer.name()),
				Map.class);
		int port;
		// A free port is found by binding port 0 and closing the socket at once; that port number
		// is then handed to the web server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		map.put(XsysConstants.HttpServerProperty.hostName.name(), "127.0.0.1");
		map.put(XsysConstants.HttpServerProperty.port.name(), Integer.toString(port));
		siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), JacksonUtil.getObjectMapper().writeValueAsString(map));
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysWebServerRMO.class.getName());
		rmiReq.setMethodName(XsysWebServerRMO.Method.start.name());
		rmiReq.addData(siteContext);
		// lhId is the id of a server logger created over an in-memory queue, sent in the same
		// request as the site context.
		rmiReq.putData("lhId", ScfServerLoggerManager.getInstance().createLogger(new ConcurrentLinkedQueue<byte[]>()));
		BcResult result = (BcResult) ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
		// The error list is used as the message, so a failed start shows why it failed.
		assertFalse(result.hasError(), result.getErrorList().toString());
		base = "http://127.0.0.1:" + port;
	}

	@AfterAll
	static void tearDown() throws Exception {
		XdtsHttpServerStub.getInstance().stop();
	}

	static HttpResponse<String> get(String url) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void aListedFileAnswersItsBytesAndTypeAndAnUnknownIdTheNotFoundPage() throws Exception {
		Document list = Jsoup.parse(get(base + "/file").body(), base + "/");
		for (String[] file : new String[][] { { "paper.pdf", "application/pdf" }, { "note.txt", "text/plain" }, { "picture.png", "image/png" } }) {
			// Links are matched by an href that contains the resource action and by text ending
			// with the file name; the base URI given to Jsoup lets absUrl resolve them.
			Element link = list.select("a[href*=XfilFileListWCB.resource]").stream().filter(a -> a.text().endsWith(file[0])).findFirst().orElse(null);
			assertNotNull(link, file[0] + list.html());
			HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(URI.create(link.absUrl("href"))).build(), HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, response.statusCode(), file[0]);
			// startsWith allows a charset or another parameter after the media type.
			assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith(file[1]), response.headers().toString());
			XfilUriEntity entity = entityMap.get(file[0]);
			// The body must equal the file's bytes, read from the entity's own directory and name.
			assertArrayEquals(Files.readAllBytes(new File(entity.directory, entity.name).toPath()), response.body(), file[0]);
		}

		// 999999 is an id that no entity has in this run, so the request must get the 404 page.
		HttpResponse<String> unknown = get(base + "/XfilFileListWCB.resource?entityId=999999");
		assertEquals(404, unknown.statusCode());
		assertTrue(unknown.body().contains("404") && unknown.body().contains("File Search Service"), unknown.body());
	}

	@Test
	void changingItemsPerPageReloadsTheListWithThatMany() throws Exception {
		Document list = Jsoup.parse(get(base + "/file").body(), base + "/file");
		// The first page shows 25 cells although the folder has more entities than that.
		assertEquals(25, list.select("div.media_cell").size());
		assertTrue(entityMap.size() > 25);

		// the select submits its form when it is changed; the form is sent as the browser sends it
		Element select = list.selectFirst("select[name=gc.displayCnt]");
		assertEquals(WbfJslUtil.submit("form1"), select.attr("onchange"));
		// Every option is deselected first, so that only 50 is marked selected when the form data
		// is collected.
		select.select("option").forEach(option -> option.removeAttr("selected"));
		select.selectFirst("option[value=50]").attr("selected", "selected");
		Document reloaded = post((FormElement) select.closest("form"));
		// 50 exceeds the 29 or 30 entities, so all of them fit on the reloaded page.
		assertEquals(entityMap.size(), reloaded.select("div.media_cell").size(), reloaded.html());
	}

	@Test
	void aLimitTypedInTheRowLimitFieldReloadsTheListWithThatManyRowsRead() throws Exception {
		Document list = Jsoup.parse(get(base + "/file").body(), base + "/file");
		// the field's wrapper submits the form when the field changes (the change event bubbles to it)
		Element field = list.selectFirst("input[name=gc.rm]");
		Element wrapper = field.parent();
		assertEquals(WbfJslUtil.submit("form1"), wrapper.attr("onchange"), wrapper.outerHtml());
		// val changes the value in the parsed document, so formData sends 10 as gc.rm.
		field.val("10");
		Document reloaded = post((FormElement) field.closest("form"));
		// A row limit of 10 is below the page size of 25, so exactly 10 cells come back.
		assertEquals(10, reloaded.select("div.media_cell").size(), reloaded.html());
	}

	/** sends the form as the browser sends it; with no action the browser posts to the page's own address */
	static Document post(FormElement form) throws Exception {
		// Both onchange handlers submit form1, so any other form here fails the check.
		assertEquals("form1", form.attr("name"));
		StringBuilder body = new StringBuilder();
		for (KeyVal keyVal : form.formData()) {
			// Keys and values are form-encoded in UTF-8 and joined with &, the
			// application/x-www-form-urlencoded body a browser sends.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(keyVal.key(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(keyVal.value(), StandardCharsets.UTF_8));
		}
		// Posted to /file because the form has no action; the response is parsed without a base
		// URI because only its cells are counted.
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/file"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return Jsoup.parse(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	void keywordFindsAFileByAWordInsideAndShowsItsThumbnail() throws Exception {
		// The root address must answer with the file list itself, with the crawled names in it.
		HttpResponse<String> home = get(base + "/");
		assertEquals(200, home.statusCode(), home.body());
		assertTrue(home.body().contains("book.xlsx") && home.body().contains("paper.pdf"), home.body());

		// "delta" is a word inside paper.pdf only
		HttpResponse<String> found = get(base + "/file?gc.keyword=delta");
		assertEquals(200, found.statusCode());
		assertTrue(found.body().contains("paper.pdf"), found.body());
		assertFalse(found.body().contains("book.xlsx"), found.body());
		Document document = Jsoup.parse(found.body(), base + "/");
		Element poster = document.selectFirst("img[src*=XfilFileListWCB.poster]");
		assertNotNull(poster, found.body());
		HttpResponse<byte[]> image = client.send(HttpRequest.newBuilder(URI.create(poster.absUrl("src"))).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, image.statusCode());
		// A poster answer must be a JPEG: FF D8 is the start-of-image marker that every JPEG file
		// opens with.
		assertEquals((byte) 0xFF, image.body()[0]);
		assertEquals((byte) 0xD8, image.body()[1]);

		// poster serves nothing outside the thumbnail folder
		assertNotEquals(200, get(base + "/XfilFileListWCB.poster/..%2F..%2Fdata%2Fmain.mv.db").statusCode());
		// A real entity id with a thumbnail name that does not exist gives 404.
		assertEquals(404, get(base + "/XfilFileListWCB.poster/" + entityMap.get("paper.pdf").id + "/nothing.jpg").statusCode());
	}

	@Test
	void videoSegmentsAreMadeServedAndPlayedWithHlsJs() throws Exception {
		// Skipped rather than failed when ffmpeg or Chromium is not installed; without ffmpeg
		// there is no movie entity at all.
		assumeTrue(XfilCrawlTest.ffmpeg && new File("/usr/bin/chromium").exists(), "ffmpeg and chromium are needed");
		XfilUriEntity movie = entityMap.get("movie.mp4");
		HttpResponse<String> videos = get(base + "/file?gc.vm=video");
		assertTrue(videos.body().contains("movie.mp4"), videos.body());
		// The token printed in the video list page ties the progress requests to that page; the
		// first match is used.
		Matcher token = Pattern.compile("token=([0-9a-zA-Z_]+)").matcher(videos.body());
		assertTrue(token.find(), videos.body());

		// the segments are made in the background: getProgress reports Finished with the video tag
		JsonNode progress = null;
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			// Polled every 500 ms for up to 60 seconds while the status stays OK; any other status
			// ends the loop and must then be Finished.
			String json = get(base + "/file-progress?token=" + token.group(1) + "&entityId=" + movie.id).body();
			progress = JacksonUtil.getObjectMapper().readTree(json);
			if (progress.get("statusId").asInt() != WbxConstants.ProgressStatus.OK.id) {
				break;
			}
			Thread.sleep(500);
		}
		assertEquals(WbxConstants.ProgressStatus.Finished.id, progress.get("statusId").asInt(), progress.toString());
		// data is an HTML fragment; its pre_element holds the escaped video tag in data-html.
		Element preElement = Jsoup.parse(progress.get("data").asText()).selectFirst("div.pre_element");
		assertNotNull(preElement, progress.toString());
		// the page's script puts the attribute through a textarea, which decodes it once more
		String videoTag = Parser.unescapeEntities(preElement.attr("data-html"), false);
		Element video = Jsoup.parse(videoTag).selectFirst("video");
		assertNotNull(video, videoTag);
		String src = video.attr("src");
		// The src is relative to the page: hls, then 1, the entity id and the playlist name.
		assertEquals("./hls/1/" + movie.id + "/index.m3u8", src);
		// substring(1) drops the leading dot, so ./hls/... becomes base followed by /hls/....
		HttpResponse<String> playlist = get(base + src.substring(1));
		assertEquals(200, playlist.statusCode());
		// Multiline regex: the first line that does not start with # and ends in .ts is a segment
		// name relative to the playlist.
		Matcher segment = Pattern.compile("(?m)^[^#].*\\.ts$").matcher(playlist.body());
		assertTrue(segment.find(), playlist.body());
		// The segment is requested next to the playlist, under the same id folder.
		assertEquals(200, get(base + "/hls/1/" + movie.id + "/" + segment.group()).statusCode());
		// hls serves nothing outside the segment folder
		assertNotEquals(200, get(base + "/hls/1/" + movie.id + "/..%2F..%2F..%2Fdata%2Fmain.mv.db").statusCode());

		// the page's video tag with the page's hls.js script, in headless Chromium: the video plays
		Path option = Files.createDirectories(tmp.resolve("resource/option"));
		// The page plays the video muted and writes currentTime and videoWidth into its title
		// every 200 ms; the title is all that the DevTools loop reads.
		String page = "<html><head><title>start</title></head><body>" + videoTag
				+ String.join("", HlsjsUtil.getInstance().getBodyScriptSrcList()) + HlsjsUtil.getInstance().getScript()
				+ "<script>var v = document.querySelector('video'); v.muted = true; v.play();"
				+ "setInterval(function() { document.title = 'time=' + v.currentTime.toFixed(1) + ' width=' + v.videoWidth; }, 200);</script>"
				+ "</body></html>";
		Files.writeString(option.resolve("hls_check.html"), page, StandardCharsets.UTF_8);
		String title = titleAfterPlaying(base + "/hls_check.html");
		Matcher matcher = Pattern.compile("time=([0-9.]+) width=([0-9]+)").matcher(title);
		assertTrue(matcher.find(), title);
		// Playback must have moved past 0 seconds, and the decoded width must match the 160 of the
		// generated clip.
		assertTrue(Double.parseDouble(matcher.group(1)) > 0, title);
		assertEquals("160", matcher.group(2));
	}

	/**
	 * Opens the page in headless Chromium and reads its title through the DevTools protocol until the video has played
	 * (time above 0) or 30 seconds have passed.
	 */
	static String titleAfterPlaying(String url) throws Exception {
		Path profile = tmp.resolve("chromium");
		// Port 0 lets Chromium choose its DevTools port and write it to DevToolsActivePort in the
		// profile folder. The autoplay flag lets play() start without a user gesture, and all
		// output goes to chromium.log.
		Process process = new ProcessBuilder("/usr/bin/chromium", "--headless=new", "--no-sandbox", "--disable-gpu",
				"--autoplay-policy=no-user-gesture-required", "--user-data-dir=" + profile, "--remote-debugging-port=0", url)
				.redirectErrorStream(true).redirectOutput(tmp.resolve("chromium.log").toFile()).start();
		try {
			Path portFile = profile.resolve("DevToolsActivePort");
			// One 30 second deadline covers waiting for the port file, finding the page target and
			// polling the title.
			long end = System.currentTimeMillis() + 30_000;
			while (!Files.exists(portFile) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// The first line of the port file holds the port number.
			String devTools = "http://127.0.0.1:" + Files.readAllLines(portFile).get(0).trim();
			String wsUrl = null;
			while (wsUrl == null && System.currentTimeMillis() < end) {
				for (JsonNode target : JacksonUtil.getObjectMapper().readTree(get(devTools + "/json/list").body())) {
					// Only a page target whose url starts with the check page is taken; its
					// WebSocket URL carries the Runtime calls.
					if ("page".equals(target.path("type").asText()) && target.path("url").asText().startsWith(url)) {
						wsUrl = target.path("webSocketDebuggerUrl").asText();
					}
				}
				Thread.sleep(200);
			}
			BlockingQueue<String> messages = new LinkedBlockingQueue<>();
			WebSocket webSocket = client.newWebSocketBuilder().buildAsync(URI.create(wsUrl), new WebSocket.Listener() {
				// Text frames are gathered until the last fragment and queued as one message;
				// request(1) asks the WebSocket for the next frame, because it delivers no more
				// until asked.
				StringBuilder sb = new StringBuilder();

				@Override
				public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
					sb.append(data);
					if (last) {
						messages.add(sb.toString());
						sb = new StringBuilder();
					}
					ws.request(1);
					return null;
				}
			}).join();
			String title = "";
			// Each evaluate call gets a new id; the reply is awaited for up to 5 seconds, and when
			// no reply comes the last title is kept.
			for (int id = 1; System.currentTimeMillis() < end; id++) {
				webSocket.sendText("{\"id\":" + id + ",\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"document.title\",\"returnByValue\":true}}", true).join();
				String message = messages.poll(5, TimeUnit.SECONDS);
				JsonNode value = message == null ? null : JacksonUtil.getObjectMapper().readTree(message).path("result").path("result").path("value");
				title = value == null ? title : value.asText();
				Matcher matcher = Pattern.compile("time=([0-9.]+)").matcher(title);
				// Stops once the title shows a time above 0; otherwise it asks again every 500 ms
				// until the deadline and returns the last title it read.
				if (matcher.find() && Double.parseDouble(matcher.group(1)) > 0) {
					break;
				}
				Thread.sleep(500);
			}
			webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
			return title;
		} finally {
			// Chromium is stopped even on failure and given up to 10 seconds to exit.
			process.destroy();
			process.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
