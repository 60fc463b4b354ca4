package jp.co.talrilia.module.tbcp.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.tbcp.common.TbcpWords;

/**
 * The compare window: each file's Browse button lies inside the window; the same file twice is refused with its message; two files with workbook and CSV chosen are
 * compared off the FX thread and the results are written to the export folder.
 */
public class TbcpInstructionPaneTest {

	@TempDir
	Path tmp;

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

	/** the text of the first showing dialog other than the pane's window, after closing it with its OK button */
	static String closeDialog(Window own) throws Exception {
		for (int i = 0; i < 100; i++) {
			String text = fx(() -> {
				for (Window window : Window.getWindows()) {
					if (window != own && window.isShowing()) {
						StringBuilder sb = new StringBuilder();
						window.getScene().getRoot().lookupAll("*").stream().filter(n -> n instanceof Labeled)
								.forEach(n -> sb.append(((Labeled) n).getText()).append('\n'));
						window.getScene().getRoot().lookupAll(".button").forEach(b -> ((Button) b).fire());
						return sb.toString();
					}
				}
				return null;
			});
			if (text != null) {
				return text;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** whether the node lies wholly inside its window (its right edge within the scene's width) */
	public static boolean insideWindow(Node node) {
		node.getScene().getRoot().layout();
		Bounds bounds = node.localToScene(node.getBoundsInLocal());
		return bounds.getMinX() >= 0 && bounds.getMaxX() <= node.getScene().getWidth();
	}

	@Test
	void comparesTwoFilesFromTheWindow() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		Path a = Files.writeString(tmp.resolve("a.csv"), "id,name\n1,apple\n2,banana\n");
		Path b = Files.writeString(tmp.resolve("b.csv"), "id,name\n1,apple\n2,cherry\n3,date\n");
		TbcpInstructionPane pane = fx(() -> {
			TbcpInstructionPane p = new TbcpInstructionPane();
			Stage stage = new Stage();
			stage.setScene(new FxScene(p));
			// the window's size in the CSV Diff desktop (TbcpDesktopPane)
			FxUtil.setWindowSize(stage, 1160, 420, true);
			stage.show();
			p.filePane1.filePathField.setText(a.toString());
			p.filePane2.filePathField.setText(a.toString());
			p.conditionPane.workbookCheckBox.setSelected(true);
			p.conditionPane.csvCheckBox.setSelected(true);
			p.conditionPane.fileOpenCheckBox.setSelected(false);
			return p;
		});
		Window own = fx(() -> pane.getScene().getWindow());
		// the path areas are narrowed so that each Browse button stays inside the window
		assertTrue(fx(() -> insideWindow(pane.filePane1.fileBrowsButton) && insideWindow(pane.filePane2.fileBrowsButton)));

		FxPlatform.runLater(() -> pane.executeButton.fire());
		assertTrue(closeDialog(own).contains(TbcpWords.getInstance().you_cannot_set_the_same_file));

		fx(() -> {
			pane.filePane2.filePathField.setText(b.toString());
			pane.executeButton.fire();
			return null;
		});
		File export = tmp.resolve("app/export").toFile();
		for (int i = 0; i < 300 && (export.list() == null || export.list().length < 3); i++) {
			Thread.sleep(100);
		}
		assertEquals(2, export.list((dir, name) -> name.endsWith(".xlsx")).length);
		File csv = export.listFiles((dir, name) -> name.endsWith(".csv"))[0];
		String result = Files.readString(csv.toPath());
		assertTrue(result.contains("banana") && result.contains("cherry") && result.contains("date"), result);
	}

	@Test
	void theMenusCompareButtonShowsTheInstructionWindow() throws Exception {
		Window window = fx(() -> {
			List<Window> shown = List.copyOf(Window.getWindows());
			new TbcpMenuPane().compareButton.fire();
			return Window.getWindows().stream().filter(w -> !shown.contains(w) && w.getScene().getRoot() instanceof TbcpInstructionPane)
					.findFirst().orElse(null);
		});
		assertNotNull(window);
		fx(() -> {
			window.hide();
			return null;
		});
	}
}
