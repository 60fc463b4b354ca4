/*
 * Turns pages into raster images. Points are scaled by dpi / 72 through an AffineTransform, and
 * the image size is the paper's inches times dpi, with width and height swapped when not portrait.
 * DcrPageRenderer then draws onto a white-filled image; calcDpi picks the dpi that makes the page
 * a given pixel width.
 */
package jp.co.talrilia.doc.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.print.attribute.standard.MediaSize;

import jp.co.talrilia.doc.DcmPage;
import jp.co.talrilia.doc.renderer.DcrPageRenderer;

/**
 * ページを画像にする計算と描画。ページの座標はポイント (1/72 インチ)。
 */
public class DcrBookUtil {

	/** ポイントの 1 インチ */
	static final double POINTS_PER_INCH = 72.0;

	/**
	 * Protected: the class is used through static methods but can still be subclassed.
	 */
	protected DcrBookUtil() {
	}

	/**
	 * 幅 width ピクセルで、高さをページの縦横比に合わせた白い画像 (RGB)。
	 */
	public static BufferedImage createBufferedImage(PageFormat pageFormat, int width) {
		// PageFormat's width and height already follow orientation; width 400 on A4 portrait
		// (about 595 x 842 points) gives 566, and the height is never below 1.
		int height = Math.max(1, (int) Math.round(width * pageFormat.getHeight() / pageFormat.getWidth()));
		return createWhiteImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * 用紙の幅 (向きを考えたもの) がちょうど width ピクセルになる解像度 (dpi)。
	 * 例: A4 縦 (8.27 インチ) を 426 ピクセルにするなら 52。
	 */
	public static int calcDpi(MediaSize mediaSize, PageFormat pageFormat, int width) {
		// Any orientation other than PORTRAIT takes the paper's long side as the width; A4
		// landscape at 700 pixels gives 700 / 11.69 = 59.9, rounded to 60, never below 1.
		double inches = pageFormat.getOrientation() == PageFormat.PORTRAIT ? mediaSize.getX(MediaSize.INCH) : mediaSize.getY(MediaSize.INCH);
		return Math.max(1, (int) Math.round(width / inches));
	}

	/**
	 * 解像度 dpi でページを描く変換。
	 * @return [0] 画像の大きさ (Dimension)、[1] ポイントからピクセルへの変換 (AffineTransform)
	 */
	public static Object[] createAffineTransform(MediaSize mediaSize, PageFormat pageFormat, int dpi) {
		// 144 dpi gives scale 2, so a 10-point line becomes 20 pixels.
		double scale = dpi / POINTS_PER_INCH;
		boolean portrait = pageFormat.getOrientation() == PageFormat.PORTRAIT;
		double widthInch = portrait ? mediaSize.getX(MediaSize.INCH) : mediaSize.getY(MediaSize.INCH);
		double heightInch = portrait ? mediaSize.getY(MediaSize.INCH) : mediaSize.getX(MediaSize.INCH);
		// A4 portrait at 72 dpi: 8.27 x 11.69 inches gives 595 x 842 pixels.
		Dimension dimension = new Dimension((int) Math.round(widthInch * dpi), (int) Math.round(heightInch * dpi));
		// Only a scale is returned, with no rotation or offset, for either orientation.
		return new Object[] { dimension, AffineTransform.getScaleInstance(scale, scale) };
	}

	/**
	 * 画像にページを変換 affineTransform で描く。
	 * @return 描いた画像 (bufferedImage)
	 */
	public static BufferedImage createImage(DcmPage page, BufferedImage bufferedImage, AffineTransform affineTransform, DcrPageRenderer pageRenderer) throws Exception {
		// Draws over the existing pixels, so the caller's background stays; the Graphics is
		// disposed even when rendering throws.
		Graphics2D g = bufferedImage.createGraphics();
		try {
			g.transform(affineTransform);
			pageRenderer.render(page, g);
		} finally {
			g.dispose();
		}
		return bufferedImage;
	}

	/**
	 * ページを解像度 dpi の画像にする (白い背景)。
	 * @param imageType BufferedImage の種類 (例: BufferedImage.TYPE_INT_ARGB)
	 */
	public static BufferedImage createImage(DcmPage page, int imageType, int dpi, DcrPageRenderer pageRenderer) throws Exception {
		PageFormat pageFormat = page.getPageFormat();
		// getMediaSize gives the short side as X and the long side as Y, so the orientation swap
		// in createAffineTransform yields the landscape width.
		Object[] obs = createAffineTransform(page.getMediaSize(), pageFormat, dpi);
		Dimension dimension = (Dimension) obs[0];
		// Math.max keeps a dimension rounded to 0 at very low dpi from reaching BufferedImage,
		// which rejects zero sizes.
		BufferedImage bufferedImage = createWhiteImage(Math.max(1, dimension.width), Math.max(1, dimension.height), imageType);
		return createImage(page, bufferedImage, (AffineTransform) obs[1], pageRenderer);
	}

	/** 白で塗った画像 */
	static BufferedImage createWhiteImage(int width, int height, int imageType) {
		BufferedImage bufferedImage = new BufferedImage(width, height, imageType);
		Graphics2D g = bufferedImage.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		} finally {
			g.dispose();
		}
		return bufferedImage;
	}
}
