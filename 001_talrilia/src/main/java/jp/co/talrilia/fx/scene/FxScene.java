package jp.co.talrilia.fx.scene;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * 画面共通のシーン。
 */
public class FxScene extends Scene {

	public FxScene(Parent root) {
		super(root);
	}
}
