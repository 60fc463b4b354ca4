/*
 * An ImageView that keeps the image's aspect ratio when resized and uses smooth filtering when
 * scaling.
 */
package jp.co.talrilia.fx.viewer;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * サムネイル表示（縦横比を保つ）。
 */
public class FxxImageView extends ImageView {

	public FxxImageView(Image image) {
		super(image);
		setPreserveRatio(true);
		setSmooth(true);
	}
}
