/*
 * Builds a Scene from a root node after first detaching that node from any scene it is still the
 * root of.
 */
package jp.co.talrilia.fx.scene;

import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * 画面共通のシーン。
 */
public class FxScene extends Scene {

	public FxScene(Parent root) {
		super(release(root));
	}

	/** 前に表示したシーンのルートのままのノードをそのシーンから外す（同じ画面をもう一度表示するため） */
	private static Parent release(Parent root) {
		if (root.getScene() != null && root.getScene().getRoot() == root) {
			// A Parent can be the root of only one scene, so an empty Group takes its place in the
			// old scene before super uses it.
			root.getScene().setRoot(new Group());
		}
		return root;
	}
}
