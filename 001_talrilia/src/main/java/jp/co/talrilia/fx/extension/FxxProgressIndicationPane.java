/*
 * StackPane centering a VBox with 10-pixel spacing whose first child is an indeterminate
 * ProgressIndicator. Callers append nodes to the public vBox below it.
 */
package jp.co.talrilia.fx.extension;

import javafx.geometry.Pos;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * 処理中の表示。中央の vBox にぐるぐる（ProgressIndicator）があり、その下に文字やボタンを加えられる。
 */
public class FxxProgressIndicationPane extends StackPane {

	/** 中央の並び */
	public final VBox vBox = new VBox(10);

	public FxxProgressIndicationPane() {
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().add(new ProgressIndicator());
		getChildren().add(vBox);
	}
}
