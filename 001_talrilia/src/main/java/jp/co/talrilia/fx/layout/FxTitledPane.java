/*
 * FxBorderPane framed by a 1-pixel box border, with a styled header pane on top. The header holds
 * a bold title label on the left and a right slot for callers, and setContentNode puts the content
 * in the center.
 */
package jp.co.talrilia.fx.layout;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * 枠と題を持つパネル。上の topBorderPane の左に題、右に任意の部品、中央に内容を置く。
 */
public class FxTitledPane extends FxBorderPane {

	/** 題の行（右に部品を置ける） */
	public final FxBorderPane topBorderPane = new FxBorderPane();

	/** 題 */
	private final Label titleLabel = new Label();

	/** 内容 */
	private Node contentNode;

	public FxTitledPane() {
		titleLabel.setStyle("-fx-font-weight: bold;");
		topBorderPane.setLeft(titleLabel);
		topBorderPane.setPadding(new Insets(2, 4, 2, 4));
		// Layered looked-up colors from the default Modena theme give the header a button-like
		// background.
		topBorderPane.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, -fx-body-color;");
		setTop(topBorderPane);
		setStyle("-fx-border-color: -fx-box-border; -fx-border-width: 1;");
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setContentNode(Node contentNode) {
		this.contentNode = contentNode;
		// Kept in a field so getContentNode returns the node set here.
		setCenter(contentNode);
	}

	public Node getContentNode() {
		return contentNode;
	}
}
