/*
 * Holds 16:9 screen resolutions named by their height and opens files with the desktop's
 * associated application.
 */
package jp.co.talrilia.awt;

import java.awt.Desktop;
import java.io.File;

/**
 * AWT(デスクトップ連携、画面解像度).
 */
public final class AwtUtil {

	private AwtUtil() {
	}

	/**
	 * 画面解像度(16:9、名前は高さ).
	 */
	public enum ScreenResolution {
		/** 256x144. */
		_144p(256, 144),
		/** 426x240. */
		_240p(426, 240),
		/** 1820x1024. */
		_1024p(1820, 1024);

		/** 幅. */
		public final int width;

		/** 高さ. */
		public final int height;

		ScreenResolution(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * ファイルを OS の関連付けられたアプリケーションで開きます.
	 *
	 * @param file ファイル
	 * @throws Exception デスクトップ連携が使えない、またはファイルを開けない場合
	 */
	public static void openFile(File file) throws Exception {
		// Support for both Desktop and its OPEN action is checked first. Unsupported platforms
		// then get an UnsupportedOperationException naming the file, instead of a failure inside
		// open.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			throw new UnsupportedOperationException("Opening files with the desktop is not supported: " + file.getPath());
		}
		Desktop.getDesktop().open(file);
	}
}
