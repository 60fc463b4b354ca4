/*
 * A BorderPane tile whose bottom area holds a name label; the label is stretched to the full width
 * and its text is centred, and the centre is left for callers to fill.
 */
package jp.co.talrilia.fx.viewer;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * ファイル一覧の 1 件: 中央に内容（サムネイル）、下に名前。
 */
public class FxxContentNode extends BorderPane {

	/** 名前 */
	public final Label text = new Label();

	/**
	 * The label's maximum width is unlimited so it can fill the bottom area; without that,
	 * centring would apply only within the text's own width.
	 */
	public FxxContentNode() {
		text.setMaxWidth(Double.MAX_VALUE);
		text.setAlignment(Pos.CENTER);
		setBottom(text);
	}
}
