/*
 * Loads images from the ${APP}resource/image/ directory, resolved through AfbApplication.toReal,
 * and applies an icon image to the taskbar and to open windows.
 */
package jp.co.talrilia.awt;

import java.awt.GraphicsEnvironment;
import java.awt.Taskbar;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import jp.co.talrilia.app.common.AfbApplication;

/**
 * アプリケーションの画像(${APP}resource/image/)を AWT で扱います.
 */
public final class AwtImageHelper {

	/** 画像ディレクトリ. */
	private static final String DIR_image = "${APP}resource/image/";

	private AwtImageHelper() {
	}

	/**
	 * 画像ディレクトリの画像を読み込みます.
	 *
	 * @param fileName ファイル名(例: "movie_64x64.png")
	 * @return 画像
	 * @throws Exception ファイルがない、または画像として読めない場合
	 */
	public static BufferedImage getImage(String fileName) throws Exception {
		File file = new File(AfbApplication.getInstance().toReal(DIR_image), fileName);
		// A missing file and an unreadable format both leave image null, so either case ends in
		// the same FileNotFoundException.
		BufferedImage image = file.exists() ? AwtImageUtil.loadImage(file) : null;
		if (image == null) {
			throw new FileNotFoundException("image not found: " + file.getPath());
		}
		return image;
	}

	/**
	 * アプリケーションのアイコンを、タスクバー(対応している場合)と表示中の AWT/Swing ウインドウに設定します.
	 * ヘッドレス環境では何もしません.
	 *
	 * @param image アイコン画像
	 */
	public static void setWindowIconImage(BufferedImage image) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		// The icon goes to the taskbar only where both the taskbar and its ICON_IMAGE feature are
		// supported, which avoids UnsupportedOperationException.
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
		// Every window this JVM knows at call time gets the icon. Windows opened later do not.
		for (Window window : Window.getWindows()) {
			window.setIconImage(image);
		}
	}
}
