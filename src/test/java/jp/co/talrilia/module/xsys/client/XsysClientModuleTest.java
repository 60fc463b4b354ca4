/*
 * Checks the application's start-up rules, partly in child JVMs and partly in this JVM. The child
 * processes use this JVM's own java executable and classpath, so they run the same classes under
 * test. A held .lock in the app folder must make a child end with exit code 11. A headless CSV
 * compare must write two .xlsx workbooks, or end with exit code 1 when an input file is missing.
 * The licence dialog is answered by firing its buttons from the FX thread: refusal first, then
 * agreement, then a third call that must return true with no button pressed.
 */
package jp.co.talrilia.module.xsys.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;

/**
 * The start: a second start while the lock is held ends with exit code 11; the licence agreement refused leaves no
 * agreement log, agreed writes it, and a later start skips the dialog.
 */
class XsysClientModuleTest {

	@TempDir
	Path tmp;

	@Test
	void aSecondStartWhileTheLockIsHeldEndsWithExitCode11() throws Exception {
		// The child receives this same folder through -appDir, so the .lock it looks for is the
		// file locked below.
		File appDir = tmp.resolve("app").toFile();
		appDir.mkdirs();
		// The exclusive lock is held until the try block ends, so it covers the child's whole run.
		try (RandomAccessFile file = new RandomAccessFile(new File(appDir, ".lock"), "rw");
				FileLock lock = file.getChannel().lock()) {
			// Combined output goes to a file, so a full pipe cannot stall the child while this
			// thread waits.
			Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "jp.co.talrilia.app.common.AfbMain", "-appDir", appDir.getPath())
					.redirectErrorStream(true).redirectOutput(tmp.resolve("out.txt").toFile()).start();
			// waitFor returns false if the child is still running after 60 seconds; the assertion
			// fails then, before exitValue is read from a live process.
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(11, process.exitValue());
		}
	}

	@Test
	void theHeadlessCsvCompareWritesTheWorkbooksAndExits() throws Exception {
		Path appDir = tmp.resolve("app");
		Files.createDirectories(appDir.resolve("data"));
		// With the agreement log already present, the licence check lets the headless child go on.
		Files.writeString(appDir.resolve("data/license_agreement.log"), "agreed");
		// The two files share the header and row 1 and differ only in row 2's name, banana against
		// cherry.
		Path a = Files.writeString(tmp.resolve("a.csv"), "id,name\n1,apple\n2,banana\n");
		Path b = Files.writeString(tmp.resolve("b.csv"), "id,name\n1,apple\n2,cherry\n");
		assertEquals(0, start(appDir, "-file1", a.toString(), "-file2", b.toString(), "-workbook", "true"));
		// With -workbook true the compare must leave exactly two .xlsx files in the app folder's
		// export directory.
		assertEquals(2, appDir.resolve("export").toFile().list((dir, name) -> name.endsWith(".xlsx")).length);
		// A first file that does not exist must end the run with exit code 1.
		assertEquals(1, start(appDir, "-file1", tmp.resolve("missing.csv").toString(), "-file2", b.toString()));
	}

	/**
	 * starts the program with the CSV Diff boot config in server mode, as the README writes it (the app folder relative
	 * to the working directory) and with no display, and returns its exit code
	 */
	private int start(Path appDir, String... args) throws Exception {
		// -appDir gets only the folder's name and the working directory is set to its parent, so
		// the child resolves the app folder relatively. The boot config is made absolute from the
		// test's own working directory because the child runs elsewhere.
		java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "jp.co.talrilia.app.common.AfbMain", "-appDir", appDir.getFileName().toString(),
				"-bootConfig", new File("app/BOOT-CONFIG-csv_diffex").getAbsolutePath(), "-server", "true"));
		command.addAll(java.util.List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(appDir.getParent().toFile());
		// With DISPLAY removed the child has no X display, so the run must finish without opening
		// a window.
		builder.environment().remove("DISPLAY");
		Process process = builder.redirectErrorStream(true).redirectOutput(tmp.resolve("csv.txt").toFile()).start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		return process.exitValue();
	}

	@Test
	void theLicenceAgreementIsAskedUntilAgreed() throws Exception {
		Path appDir = tmp.resolve("app");
		Files.createDirectories(appDir);
		Files.writeString(appDir.resolve("ソフトウェア使用許諾契約書.txt"), "licence text", StandardCharsets.UTF_8);
		// The module reads the app folder from these arguments, so they must be set before
		// licenseAgreement is called.
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", appDir.toString() });
		File log = appDir.resolve("data/license_agreement.log").toFile();
		// The FX toolkit must be running before answer can post work with runLater.
		FxPlatform.startup();

		// Refusing returns false and must leave no log, so the next call asks again.
		assertFalse(answer(BcWords.getInstance().refusal));
		assertFalse(log.exists());
		assertTrue(answer(BcWords.getInstance().agreement));
		assertTrue(log.exists());
		// With the log present the call must return true by itself; nothing presses a button here,
		// so a shown dialog would make it wait.
		assertTrue(new XsysClientModule().licenseAgreement());
	}

	/** runs licenseAgreement and presses the button with the text in the licence window */
	private boolean answer(String buttonText) throws Exception {
		// licenseAgreement waits for the user's answer, so it runs on a pool thread while this
		// thread looks for the button.
		CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> {
			try {
				return new XsysClientModule().licenseAgreement();
			} catch (Exception ex) {
				// The checked exception is wrapped so supplyAsync can carry it; result.get then
				// throws it as an ExecutionException.
				throw new RuntimeException(ex);
			}
		});
		// The search gives up after 30 seconds, and result.get then waits up to another 30.
		long end = System.currentTimeMillis() + 30000;
		// The loop also ends when the call finishes by itself, for example when no dialog was
		// needed.
		while (!result.isDone() && System.currentTimeMillis() < end) {
			CompletableFuture<Boolean> pressed = new CompletableFuture<>();
			// Windows and their nodes are read on the FX thread, where JavaFX requires them to be
			// touched.
			FxPlatform.runLater(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof Stage && window.isShowing()) {
						for (var node : window.getScene().getRoot().lookupAll(".button")) {
							// Only the first button whose text matches exactly is fired, and the
							// search stops there.
							if (buttonText.equals(((Button) node).getText())) {
								((Button) node).fire();
								pressed.complete(true);
								return;
							}
						}
					}
				}
				// No showing stage has the button yet, for example while the dialog is still
				// opening.
				pressed.complete(false);
			});
			// A press ends the loop; otherwise the loop tries again after 200 ms.
			if (pressed.get(10, TimeUnit.SECONDS)) {
				break;
			}
			Thread.sleep(200);
		}
		return result.get(30, TimeUnit.SECONDS);
	}
}
