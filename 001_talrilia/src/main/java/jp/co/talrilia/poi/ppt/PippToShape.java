/*
 * Turns each slide of a .pptx slide show into one page holding a single PNG picture of that slide.
 * toBook renders every slide at RENDER_SCALE times its point size over a white background, encodes
 * it as PNG, and places it as one shape covering a page sized to the slide. createSlideShow opens
 * either format, but toBook takes only an XMLSlideShow.
 */
package jp.co.talrilia.poi.ppt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;

/**
 * PowerPoint のスライドをページにする (POI でスライドを描いた画像をページいっぱいに置く)。
 */
public class PippToShape {

	private static final PippToShape instance = new PippToShape();

	/** スライドを描く倍率 (ポイントに対して。2 は 144dpi) */
	static final int RENDER_SCALE = 2;

	private PippToShape() {
	}

	public static PippToShape getInstance() {
		return instance;
	}

	/** ファイルのスライドショーを読み取り専用で開く (.ppt も .pptx も) */
	public SlideShow createSlideShow(File file) throws Exception {
		return SlideShowFactory.create(file, null, true);
	}

	/** 各スライドを 1 ページ (スライドの大きさ、横長なら横向き) にした本 */
	public DcmBook toBook(XMLSlideShow slideShow) throws Exception {
		Dimension size = slideShow.getPageSize();
		DcmBook book = new DcmBook();
		for (XSLFSlide slide : slideShow.getSlides()) {
			// A 720 by 540 point slide at scale 2 gives a 1440 by 1080 pixel image; TYPE_INT_RGB
			// has no alpha, so the white fill below is the background.
			BufferedImage image = new BufferedImage(size.width * RENDER_SCALE, size.height * RENDER_SCALE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				// Scaling comes after the fill, which uses pixel sizes, so the slide, drawn in
				// points, covers the doubled pixel grid.
				g.scale(RENDER_SCALE, RENDER_SCALE);
				slide.draw(g);
			} finally {
				g.dispose();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The PNG bytes become the shape's picture; one image is rendered and encoded per
			// slide.
			ImageIO.write(image, "png", baos);
			boolean landscape = size.width > size.height;
			// Width is the short side and height the long side, and orientation comes from which
			// side is wider: 720 by 540 gives a 540 by 720 page, landscape.
			DcmPage page = new DcmPage(Math.min(size.width, size.height), Math.max(size.width, size.height), landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			// The shape is sized in points, half the image's pixel size, so the picture is drawn
			// scaled down into it.
			DcmPage.Shape shape = new DcmPage.Shape(0, 0, size.width, size.height);
			shape.imagePng = baos.toByteArray();
			page.addShape(shape);
			book.addPage(page);
		}
		return book;
	}
}
