/*
 * Right-aligned HBox for action controls with 8-pixel spacing and 6-pixel padding. Once
 * underlining is on, every Labeled child is underlined, whether already present or added later.
 */
package jp.co.talrilia.fx.layout;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.layout.HBox;

/**
 * 画面下のボタン並び（右寄せ）。
 */
public class FxControlPane extends HBox {

	/** true なら追加した部品の文字に下線を付ける */
	boolean underLine;

	public FxControlPane() {
		setSpacing(8);
		setPadding(new Insets(6));
		setAlignment(Pos.CENTER_RIGHT);
	}

	/**
	 * 部品を末尾に追加する。
	 */
	public void addControl(Node node) {
		addControl(getChildren().size(), node);
	}

	/**
	 * 部品を指定位置に追加する。
	 */
	public void addControl(int index, Node node) {
		// Nodes that are not Labeled are added without underline, even after setUnderLine.
		if (underLine && node instanceof Labeled) {
			((Labeled) node).setUnderline(true);
		}
		getChildren().add(index, node);
	}

	/**
	 * 文字の下線を有効にする（追加済みの部品にも付ける）。
	 */
	void setUnderLine() {
		underLine = true;
		// Covers controls that were added before the flag was set.
		for (Node node : getChildren()) {
			if (node instanceof Labeled) {
				((Labeled) node).setUnderline(true);
			}
		}
	}
}
