/*
 * Draws a DcmPage onto any Graphics2D in point units, leaving scaling to the caller's transform.
 * render(page) turns on antialiasing and paints shapes in list order, so later shapes cover
 * earlier ones; each shape is painted fill, image, clipped text, then border.
 */
package jp.co.talrilia.doc.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import jp.co.talrilia.doc.DcmPage;

/**
 * ページの図形を Graphics2D に描く (座標はポイント。拡大縮小は Graphics2D の変換で行う)。
 */
public class DcrPageRenderer {

	/** 文字のフォント名 */
	static final String FONT_NAME = Font.SANS_SERIF;

	/** ページの図形を順に描く */
	public void render(DcmPage page, Graphics2D g) throws Exception {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (DcmPage.Shape shape : page.getShapeList()) {
			render(shape, g);
		}
	}

	/** 図形を 1 つ描く: 塗り、画像、文字 (枠の中に切り抜く)、枠の線の順 */
	protected void render(DcmPage.Shape shape, Graphics2D g) throws Exception {
		// The one box is used to fill, to clip the text and to draw the border.
		Rectangle2D.Float rect = new Rectangle2D.Float(shape.x, shape.y, shape.width, shape.height);
		if (shape.fillRgb != null) {
			g.setColor(new Color(shape.fillRgb));
			g.fill(rect);
		}
		if (shape.imagePng != null) {
			// ImageIO.read returns null for bytes it cannot decode, and such an image is skipped;
			// otherwise it is stretched to the box with coordinates rounded to whole points.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(shape.imagePng));
			if (image != null) {
				g.drawImage(image, Math.round(shape.x), Math.round(shape.y), Math.round(shape.width), Math.round(shape.height), null);
			}
		}
		if (shape.text != null && !shape.text.isEmpty()) {
			// The old clip is saved and restored, so text clipping does not affect later shapes.
			Shape clip = g.getClip();
			g.clip(rect);
			g.setColor(new Color(shape.textRgb));
			// Deriving from a size-1 font allows fractional sizes such as 9.5, which the int Font
			// constructor cannot take.
			g.setFont(new Font(FONT_NAME, shape.bold ? Font.BOLD : Font.PLAIN, 1).deriveFont(shape.fontSize));
			FontMetrics metrics = g.getFontMetrics();
			// Left and right alignment keep 2 points from the edge; centered text ignores the
			// padding, e.g. width 100 and text width 40 gives tx = x + 30.
			float padding = 2;
			float textWidth = metrics.stringWidth(shape.text);
			float tx = shape.x + padding;
			if (shape.align == DcmPage.Shape.Align.center) {
				tx = shape.x + (shape.width - textWidth) / 2;
			} else if (shape.align == DcmPage.Shape.Align.right) {
				tx = shape.x + shape.width - textWidth - padding;
			}
			// The line height is centered in the box and the ascent moves down to the baseline:
			// height 20, line height 12 and ascent 9 give ty = y + 4 + 9.
			float ty = shape.y + (shape.height - metrics.getHeight()) / 2 + metrics.getAscent();
			g.drawString(shape.text, tx, ty);
			g.setClip(clip);
		}
		if (shape.lineRgb != null) {
			g.setColor(new Color(shape.lineRgb));
			// The border is drawn last with a 0.5-point stroke, so it sits on top of fill, image
			// and text.
			g.setStroke(new BasicStroke(0.5f));
			g.draw(rect);
		}
	}
}
