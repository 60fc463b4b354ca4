/*
 * Loads images from the classpath folder IMAGE_DIR, caches them by name for the life of the
 * process, and builds icon-sized ImageViews. A missing or unreadable image becomes a transparent
 * 1x1 placeholder, which is cached too. setStageIcon instead reads the application icon from a
 * file path resolved through AfbApplication and adds it to the stage only if it loads.
 */
package jp.co.talrilia.fx.util;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;

/**
 * 画面で使う画像の読み込み。<br>
 * 画像はクラスパスのフォルダ {@value #IMAGE_DIR} に置く（名前にはサブフォルダも書ける: "deep_blue/xxx.png"）。
 * 見つからない画像は透明な 1x1 の画像になり、画面は止まらない。
 */
public class FxImageHelper {

	/** 画像フォルダ（クラスパス） */
	public static final String IMAGE_DIR = "jp/co/talrilia/fx/util/image/";

	/** アイコン表示の大きさ（ピクセル） */
	static final double ICON_SIZE = 16;

	/** 読み込み済みの画像 */
	private static final Map<String, Image> imageMap = new ConcurrentHashMap<>();

	private FxImageHelper() {
	}

	/**
	 * 名前の画像を返す。見つからなければ透明な 1x1 の画像を返す。
	 *
	 * @param name 画像フォルダからの相対パス
	 * @return 画像
	 */
	public static Image getImage(String name) {
		// computeIfAbsent on the concurrent map loads each name at most once even when several
		// threads ask at the same time; a name that failed keeps its placeholder and is never
		// retried.
		return imageMap.computeIfAbsent(name, FxImageHelper::loadImage);
	}

	private static Image loadImage(String name) {
		ClassLoader loader = FxImageHelper.class.getClassLoader();
		// try-with-resources closes the stream and accepts the null stream returned for a missing
		// resource.
		try (InputStream in = loader.getResourceAsStream(IMAGE_DIR + name)) {
			if (in != null) {
				Image image = new Image(in);
				// Image reports decoding failures through isError rather than by throwing, so both
				// failure paths are checked.
				if (!image.isError()) {
					return image;
				}
			}
		} catch (Exception ex) {
			BcLogUtil.error(ex);
		}
		// Reached for a missing resource, a decoding error or an exception.
		BcLogUtil.warning("Not found image:" + IMAGE_DIR + name);
		return new WritableImage(1, 1);
	}

	/**
	 * 名前の画像をアイコンの大きさ（縦横比はそのまま）で表示する ImageView を作る。
	 *
	 * @param name 画像フォルダからの相対パス
	 * @return ImageView
	 */
	public static ImageView createImageView_icon(String name) {
		ImageView imageView = new ImageView(getImage(name));
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		// With preserveRatio, the two fits bound the image to a 16 by 16 box, so a 64x32 image is
		// shown at 16x8.
		imageView.setFitWidth(ICON_SIZE);
		imageView.setFitHeight(ICON_SIZE);
		return imageView;
	}

	/**
	 * ステージにアプリケーションのアイコン（AWT と同じ ${APP}resource/image/app_icon.png）を付ける。
	 * ファイルが無いときは何もしない。
	 *
	 * @param stage ステージ
	 */
	public static void setStageIcon(Stage stage) {
		try {
			File file = new File(AfbApplication.getInstance().toReal("${APP}resource/image/app_icon.png"));
			// A missing file is silent; only exceptions are logged.
			if (file.exists()) {
				Image image = new Image(file.toURI().toString());
				if (!image.isError()) {
					stage.getIcons().add(image);
				}
			}
		} catch (Exception ex) {
			BcLogUtil.error(ex);
		}
	}
}
