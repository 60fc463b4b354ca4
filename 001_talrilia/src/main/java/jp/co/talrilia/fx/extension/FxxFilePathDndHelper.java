/*
 * Adds two drag handlers to a text input. DRAG_OVER accepts copy or move only when files are
 * dragged, and DRAG_DROPPED writes the dropped file paths into the field, replacing its text.
 */
package jp.co.talrilia.fx.extension;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TextInputControl;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * 入力欄にファイルをドラッグ＆ドロップして、そのパスを入力させる。
 */
public class FxxFilePathDndHelper {

	/**
	 * 入力欄をファイルのドロップ先にする。
	 *
	 * @param textInputControl 入力欄
	 * @param multiple true なら落としたファイルすべてのパスを改行で区切って入れ、false なら最初の 1 件だけ入れる
	 */
	public void setTextInputControl(TextInputControl textInputControl, boolean multiple) {
		textInputControl.addEventHandler(DragEvent.DRAG_OVER, ev -> {
			if (ev.getDragboard().hasFiles()) {
				// Only file drags are accepted and consumed; other drag content is left alone and
				// not accepted here.
				ev.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				ev.consume();
			}
		});
		textInputControl.addEventHandler(DragEvent.DRAG_DROPPED, ev -> {
			Dragboard dragboard = ev.getDragboard();
			boolean success = false;
			if (dragboard.hasFiles()) {
				List<File> files = dragboard.getFiles();
				// In single mode every file after the first is ignored.
				String text = multiple
						? files.stream().map(File::getPath).collect(Collectors.joining("\n"))
						: files.get(0).getPath();
				textInputControl.setText(text);
				success = true;
			}
			// Reports success only when paths were written, so the drag source learns whether the
			// drop was taken.
			ev.setDropCompleted(success);
			ev.consume();
		});
	}
}
