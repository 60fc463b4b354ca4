package jp.co.talrilia.awt;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * AWT の画像(BufferedImage)の読込み、縮尺、JPEG出力.
 */
public final class AwtImageUtil {

	private AwtImageUtil() {
	}

	/**
	 * 画像ファイルの種類.
	 */
	public enum ImageFileType {
		/** JPEG. */
		JPG("jpg", "jpeg");

		/** 拡張子(先頭が標準). */
		public final String[] extentions;

		ImageFileType(String... extentions) {
			this.extentions = extentions;
		}
	}

	/**
	 * 画像ファイルを読み込みます.
	 *
	 * @param file 画像ファイル
	 * @return 画像、読める形式でない場合は null
	 * @throws IOException 読込みに失敗した場合
	 */
	public static BufferedImage loadImage(File file) throws IOException {
		return ImageIO.read(file);
	}

	/**
	 * 縦横比を保って、幅 maxWidth・高さ maxHeight の枠に収まる最大の大きさを求めます.
	 * 結果の x, y は枠の中央に置いた場合の位置です.
	 *
	 * @param width 元の幅
	 * @param height 元の高さ
	 * @param maxWidth 枠の幅
	 * @param maxHeight 枠の高さ
	 * @return 大きさと位置
	 */
	public static Rectangle2D.Double calcKeepRatioSize(double width, double height, double maxWidth, double maxHeight) {
		double scale = Math.min(maxWidth / width, maxHeight / height);
		double w = Math.round(width * scale);
		double h = Math.round(height * scale);
		return new Rectangle2D.Double((maxWidth - w) / 2, (maxHeight - h) / 2, w, h);
	}

	/**
	 * 縦横比を保って、幅 width・高さ height の枠に収まる大きさに変換した画像を返します.
	 *
	 * @param image 元画像
	 * @param width 枠の幅
	 * @param height 枠の高さ
	 * @return 変換後の画像(RGB)
	 */
	public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
		Rectangle2D.Double size = calcKeepRatioSize(image.getWidth(), image.getHeight(), width, height);
		int w = Math.max(1, (int) size.width);
		int h = Math.max(1, (int) size.height);
		BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(image, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}
		return resized;
	}

	/**
	 * 画像を JPEG で出力します. 透過のある画像は白背景の RGB にして出力します.
	 *
	 * @param image 画像
	 * @param file 出力先
	 * @param compressionQuality 画質(0.0～1.0、1.0 が最高画質)
	 * @throws IOException 出力に失敗した場合
	 */
	public static void outputImageJpg(BufferedImage image, File file, float compressionQuality) throws IOException {
		BufferedImage rgbImage = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB) {
			// JPEG はアルファを持てないため RGB に描き直す
			rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgbImage.createGraphics();
			try {
				g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			} finally {
				g.dispose();
			}
		}

		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(compressionQuality);
		try (FileOutputStream fos = new FileOutputStream(file);
				ImageOutputStream out = ImageIO.createImageOutputStream(fos)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgbImage, null, null), param);
		} finally {
			writer.dispose();
		}
	}
}
