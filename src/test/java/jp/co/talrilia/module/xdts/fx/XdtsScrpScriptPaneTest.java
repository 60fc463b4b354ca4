package jp.co.talrilia.module.xdts.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.common.XdtsWords;

/**
 * The DB Tool's script window (menu Script -> script execution): the typed JavaScript runs when the
 * Execute button is pressed; its printed output and its value appear below, and a wrong script
 * shows its error there instead.
 */
class XdtsScrpScriptPaneTest {

	@Test
	void runsTypedScriptAndShowsOutputOrError() throws Exception {
		onFx(() -> {
			new XdtsScrpScriptPane().show();
			return null;
		});
		Stage stage = onFx(() -> (Stage) Window.getWindows().stream()
			.filter(w -> w instanceof Stage && XdtsWords.getInstance().scriptExecutionPane.equals(((Stage) w).getTitle()))
			.findFirst().get());
		Node root = stage.getScene().getRoot();
		TextArea[] areas = onFx(() -> root.lookupAll(".text-area").toArray(new TextArea[0]));
		TextArea script = areas[0].isEditable() ? areas[0] : areas[1];
		TextArea output = areas[0].isEditable() ? areas[1] : areas[0];
		Button execute = onFx(() -> (Button) root.lookupAll(".button").iterator().next());

		String text = run(script, execute, output, "var total = 0;\nfor (var i = 1; i <= 4; i++) { total += i; }\nprint('total=' + total);\ntotal * 10;\n");
		assertTrue(text.contains("total=10"), text);
		assertTrue(text.contains("=> 100"), text);

		// A name that does not exist: the error replaces the previous output
		text = run(script, execute, output, "print(nosuchname + 1);");
		assertTrue(text.contains("Error: ") && text.contains("nosuchname"), text);
		assertFalse(text.contains("total=10"), text);
	}

	/** Types the script, presses Execute and waits until the button is enabled again. */
	private static String run(TextArea script, Button execute, TextArea output, String source) throws Exception {
		onFx(() -> {
			script.clear();
			script.replaceSelection(source);
			execute.fire();
			return null;
		});
		long end = System.currentTimeMillis() + 20000;
		while (onFx(() -> execute.isDisabled()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Output added before the button was enabled again has been queued ahead of this read
		return onFx(() -> output.getText());
	}

	private static <T> T onFx(Callable<T> callable) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable ex) {
				future.completeExceptionally(ex);
			}
		});
		return future.get(20, TimeUnit.SECONDS);
	}
}
