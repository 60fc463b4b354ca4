/*
 * Drives the filer end to end from JUnit: a folder of generated files of several kinds is dropped
 * through the analysis stub, and the test polls the entity table until the folder is fully
 * handled. Handling counts as done when every file on disk has a row, every row has a thumbnail
 * timestamp, and the crawl, file handle and tag task groups are all idle. The static helpers
 * createFolder, crawl and awaitIdle are also used by the web file list test, so their folder
 * contents and wait rules belong to that test's setup too. Each test uses its own subfolder of one
 * temporary directory, which also holds the app directory set in setUp.
 */
package jp.co.talrilia.module.xfil.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcLockManger;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilAnalysisResult;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.parser.XfilMsExcelParser;
import jp.co.talrilia.module.xfil.stub.XfilAnalysisStub;
import jp.co.talrilia.module.xsys.server.XsysServerModule;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf.client.ScfClientContainer;

/**
 * Jobs 2 to 4 of the filer: a dropped folder is crawled into the index (XfilAnalysisStub ->
 * XfilCrawlRMO -> XfilDnDProcessingTask -> XfilFileCrawlVisit), then each file gets its text and
 * thumbnails from its handler (XfilFileHandleTask); the existence check marks files that are gone
 * and the tag task tags every file.
 */
public class XfilCrawlTest {

	/**
	 * Shared by every test in the class: JUnit creates a static TempDir once before setUp and
	 * removes it after the last test, so the subfolders try1 to try3 must keep distinct names.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Checked once when the class loads; without /usr/bin/ffmpeg no movie is generated, and the
	 * movie checks here and in the web test are skipped.
	 */
	public static boolean ffmpeg = new File("/usr/bin/ffmpeg").exists();

	@BeforeAll
	static void setUp() throws Exception {
		// The app directory is pointed into the temporary folder before the server module is
		// initialised, so each run starts with an app directory that does not exist yet.
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		// Client-side calls made by the stubs and by invoke in these tests go through the agent
		// set here.
		ScfClientContainer.getInstance().setAgent(new RmiLocalAgent());
	}

	/** a folder made for the try: one file of each kind, a file of an unknown kind and a broken PDF */
	public static Path createFolder(Path parent, String name) throws Exception {
		Path dir = Files.createDirectories(parent.resolve(name));
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(dir.resolve("book.xlsx").toFile())) {
			// Each document carries its own marker word (alpha, bravo, charlie, delta, and so on),
			// which the tests later look for in the extracted text.
			workbook.createSheet("S1").createRow(0).createCell(0).setCellValue("alpha excel");
			workbook.write(out);
		}
		try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(dir.resolve("letter.docx").toFile())) {
			document.createParagraph().createRun().setText("bravo word");
			document.write(out);
		}
		try (XMLSlideShow slideShow = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(dir.resolve("slides.pptx").toFile())) {
			XSLFTextBox textBox = slideShow.createSlide().createTextBox();
			textBox.setAnchor(new java.awt.Rectangle(50, 50, 400, 100));
			textBox.setText("charlie powerpoint");
			slideShow.write(out);
		}
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
				stream.beginText();
				stream.setFont(PDType1Font.HELVETICA, 14);
				// PDF coordinates start at the bottom left, so y 700 puts the line near the top of
				// the page and x 72 is one inch from the left edge.
				stream.newLineAtOffset(72, 700);
				stream.showText("delta pdf");
				stream.endText();
			}
			document.save(dir.resolve("paper.pdf").toFile());
		}
		Files.writeString(dir.resolve("page.html"), "<html><head><title>echo</title></head><body><p>foxtrot html</p></body></html>");
		// The run of spaces and the four CRLF pairs are there to check how the text handler
		// normalises whitespace.
		Files.writeString(dir.resolve("note.txt"), "golf   text\r\n\r\n\r\n\r\nhotel", StandardCharsets.UTF_8);
		Files.write(dir.resolve("data.xyz"), new byte[] { 0, 1, 2, 3, (byte) 0xff });
		// Named .pdf but holding plain text, so the PDF handler fails on it and records an error.
		Files.writeString(dir.resolve("broken.pdf"), "this is not a pdf");
		if (ffmpeg) {
			// The lavfi test source makes a 2 second, 160x120 clip at 10 frames per second; the
			// width 160 and the duration 2000 ms asserted later come from these values.
			Process process = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
					"-pix_fmt", "yuv420p", dir.resolve("movie.mp4").toString()).inheritIO().start();
			// waitFor blocks until ffmpeg exits, and a non-zero exit code fails the setup instead
			// of leaving a missing or partial movie in the folder.
			assertEquals(0, process.waitFor());
		}
		return dir;
	}

	/** drops the folder on the filer and waits until every file of it has been handled */
	public static Map<String, XfilUriEntity> crawl(Path dir) throws Exception {
		XfilAnalysisCondition condition = new XfilAnalysisCondition();
		// The folder itself is the single target, so the result counts one target however many
		// files the folder holds.
		XfilAnalysisResult result = XfilAnalysisStub.getInstance().analysis2(condition, List.of(XfilUtil.toUriEntity(dir, true)));
		assertEquals(1, result.targetCount);
		Map<String, XfilUriEntity> map = new HashMap<>();
		// One deadline of 180 seconds, checked every 500 ms; on timeout the AssertionError lists
		// the names seen in the last pass.
		long end = System.currentTimeMillis() + 180_000;
		while (System.currentTimeMillis() < end) {
			// Rebuilt from the table on every pass so that rows written by the background tasks
			// since the last pass are seen; rows are keyed by file name, and a later row with the
			// same name replaces an earlier one.
			map.clear();
			try (DtsSession session = XfilServerUtil.getInstance().createDtsSession(XfilCrawlTest.class, -1)) {
				for (XfilUriEntity entity : XfilServerUtil.getInstance().getUriEntityDAO().<XfilUriEntity>getListByDirectory(session, -1, dir.toString(), false)) {
					map.put(entity.name, entity);
				}
			}
			List<String> files = Files.list(dir).map(path -> path.getFileName().toString()).toList();
			// All three must hold. Every name on disk must have a row; extra rows, such as one for
			// a deleted file, are allowed. Every row must have a thumbnail timestamp, which the
			// first test shows is set even for files that get no thumbnails. No task group may be
			// running, because the tag task can still be writing after the thumbnails are done.
			if (map.keySet().containsAll(files) && map.values().stream().allMatch(e -> e.thumbnailTimestamp != null) && isIdle()) {
				return map;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("not handled in time: " + map.keySet());
	}

	/** no crawl, text and thumbnail or tag task runs */
	static boolean isIdle() {
		XfilServerUtil util = XfilServerUtil.getInstance();
		return !util.dndProcessingTaskGroup.isRunning() && !util.isFileHandleRunning() && !util.tagCreateTaskGroup.isRunning();
	}

	/** waits until the background tasks of dropped files have ended (they hold sessions of this test's database) */
	public static void awaitIdle() throws Exception {
		long end = System.currentTimeMillis() + 180_000;
		// Checks every 200 ms for up to 180 seconds, then asserts idleness so that a timeout fails
		// the caller instead of returning quietly.
		while (!isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(isIdle());
	}

	/** the text of the file, failing with the handler's error when it has none */
	static String text(Map<String, XfilUriEntity> map, String name) {
		// A name with no row gives a null entity, so the next line throws a NullPointerException
		// instead of an assertion message.
		XfilUriEntity entity = map.get(name);
		// On failure the message shows the handler's error1, so a failed extraction says why it
		// failed.
		assertNotNull(entity.text01, name + ": " + entity.error1);
		return entity.text01;
	}

	static List<String> thumbnails(XfilUriEntity entity) throws Exception {
		assertNotNull(entity.thumbnailFiles, entity.name);
		// thumbnailFiles holds the names as one CSV line; each name must be an existing file in
		// the thumbnail folder of the entity's id. The list is returned as parsed, duplicates
		// included.
		List<String> names = BcCsvUtil.parse(entity.thumbnailFiles, true, false, true);
		for (String name : names) {
			assertTrue(new File(XfilUtil.getThumbnailDir(entity.id), name).isFile(), name);
		}
		return names;
	}

	@Test
	void droppedFolderIsCrawledAndEveryFileGetsItsTextAndThumbnails() throws Exception {
		Path dir = createFolder(tmp, "try1");
		Map<String, XfilUriEntity> map = crawl(dir);

		// Office and PDF texts are only checked to contain their marker word, while the HTML and
		// plain texts below are compared exactly.
		assertTrue(text(map, "book.xlsx").contains("alpha excel"));
		assertTrue(text(map, "letter.docx").contains("bravo word"));
		assertTrue(text(map, "slides.pptx").contains("charlie powerpoint"));
		assertTrue(text(map, "paper.pdf").contains("delta pdf"));
		// title and body text, joined as XfilHtmlHandler does
		assertEquals("echofoxtrot html", map.get("page.html").text01);
		// Worked example: "golf", three spaces, "text", four CRLF pairs and "hotel" become "golf
		// text\n\nhotel". The run of spaces collapses to one, CRLF turns into LF, and the four
		// line breaks end as two.
		assertEquals("golf text\n\nhotel", map.get("note.txt").text01);
		// pages of the workbook and the PDF, and the snapshot of the HTML page, as JPEG thumbnails
		assertEquals(1, thumbnails(map.get("book.xlsx")).size());
		assertEquals(1, thumbnails(map.get("paper.pdf")).size());
		assertEquals(1, thumbnails(map.get("page.html")).size());
		// A Word document gets no thumbnails, so thumbnailFiles stays null even though crawl found
		// its thumbnail timestamp set.
		assertNull(map.get("letter.docx").thumbnailFiles);
		// a broken file: its handler failed, the error is kept and it is not tried again
		assertNotNull(map.get("broken.pdf").error1);
		assertNull(map.get("book.xlsx").error1);
		// a file of an unknown kind is registered by the default (Plain) handler without thumbnails
		assertNull(map.get("data.xyz").thumbnailFiles);
		// TRUE marks the file as found on disk; the existence check turns this value to FALSE in
		// the next test.
		assertEquals(BcConstants.Existence.TRUE.value, map.get("data.xyz").inspectionStatus);
		if (ffmpeg) {
			XfilUriEntity movie = map.get("movie.mp4");
			assertEquals(160, movie.width);
			// Both values follow from the ffmpeg arguments in createFolder; a 2 second clip is
			// expected to give three thumbnails, with the handler's error2 shown on failure.
			assertEquals(2000, movie.durationMillis);
			assertEquals(3, thumbnails(movie).size(), movie.error2);
		}
		// every file got tags from its name and folder
		assertEquals("book,try1", map.get("book.xlsx").tag);
	}

	@Test
	void existenceCheckMarksFilesThatAreGoneAndRecrawlSkipsUnchangedFiles() throws Exception {
		Path dir = createFolder(tmp, "try2");
		Map<String, XfilUriEntity> map = crawl(dir);
		// note.txt is removed after the first crawl has registered it, so its row stays while the
		// file is gone.
		Files.delete(dir.resolve("note.txt"));
		// The id from the first crawl; the second drop must leave an unchanged file with the same
		// id.
		long idBefore = map.get("book.xlsx").id;

		// the second drop finds nothing new to handle: the unchanged files keep their entity
		Files.writeString(dir.resolve("new.txt"), "india");
		// The same folder, reached through its parent. The second crawl waits for new.txt but no
		// longer for note.txt, which Files.list no longer returns.
		map = crawl(dir.getParent().resolve("try2"));
		assertEquals(idBefore, map.get("book.xlsx").id);
		assertTrue(text(map, "new.txt").contains("india"));
		try (DtsSession session = XfilServerUtil.getInstance().createDtsSession(this, -1)) {
			// Looked up by folder and name directly, because the crawl map only has to cover files
			// still on disk.
			XfilUriEntity gone = XfilServerUtil.getInstance().getUriEntityDAO().getByName(session, -1, dir.toString(), "note.txt");
			// The existence check keeps the row, stamps when the file was found missing, and sets
			// its status to FALSE.
			assertNotNull(gone.missingTimestamp);
			assertEquals(BcConstants.Existence.FALSE.value, gone.inspectionStatus);
		}
	}

	@Test
	void theTagTaskEndsWhenTwoUntaggedFilesAreInUseElsewhere() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("try3"));
		Files.writeString(dir.resolve("one.txt"), "one");
		Files.writeString(dir.resolve("two.txt"), "two");
		Map<String, XfilUriEntity> map = crawl(dir);
		XfilServerUtil util = XfilServerUtil.getInstance();
		try (DtsSession session = util.createDtsSession(this, -1)) {
			for (XfilUriEntity entity : map.values()) {
				// Each row's tag is cleared and saved, and the entity is then registered with the
				// lock manager under its id, so the tag task finds two untagged files that are
				// held elsewhere.
				entity.tag = null;
				util.getUriEntityDAO().putEntity(session, entity);
				EtcLockManger.getInstance().check(entity, entity.id);
			}
			// Committed before the task runs, so the task's own session sees the cleared tags.
			session.commit();
		}
		XfilTagCreateTask task = new XfilTagCreateTask();
		// The task is run directly on the test's thread instead of through its task group, with
		// its session and DAO set by hand.
		task.dtsSessionWk = util.createDtsSession(task, -1);
		task.uriEntityDao = util.getUriEntityDAO();
		try {
			// Passes only if call() returns within 30 seconds even though it cannot take either
			// file; the preemptive timeout aborts the call otherwise.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> task.call());
		} finally {
			// The locks are released even when the assertion fails, so these entity ids do not
			// stay registered for the later tests in the class.
			map.values().forEach(entity -> EtcLockManger.getInstance().remove(XfilUriEntity.class, entity.id));
		}
	}

	@Test
	void eachPageOfAWorkbookGetsItsOwnThumbnail() throws Exception {
		File file = tmp.resolve("pages.xlsx").toFile();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			workbook.createSheet("S1").createRow(0).createCell(0).setCellValue("one");
			workbook.createSheet("S2").createRow(0).createCell(0).setCellValue("two");
			workbook.write(out);
		}
		XfilUriEntity entity = new XfilUriEntity();
		// An id with no row in the table; it only gives thumbnails a folder to look in.
		entity.id = 990001;
		new XfilMsExcelParser().parse(entity, file);
		// Two sheets must give two different thumbnail names; counting distinct names rules out
		// one name written twice.
		assertEquals(2, new HashSet<>(thumbnails(entity)).size());
	}
}
