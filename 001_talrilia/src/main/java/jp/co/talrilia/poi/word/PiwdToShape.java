package jp.co.talrilia.poi.word;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.standard.MediaSize;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;

/**
 * Word の文書の段落を A4 のページに並べる (行を折り返し、ページが埋まれば次のページ)。見出しの段落は大きく太く。
 */
public class PiwdToShape {

	/** 余白 (ポイント) */
	static final float MARGIN = 72;

	/** 本文の文字の大きさ (ポイント) */
	static final float FONT_SIZE = 10.5f;

	/** 見出しの文字の大きさ (ポイント) */
	static final float HEADING_FONT_SIZE = 14f;

	/** 行の高さ (文字の大きさに対して) */
	static final float LINE_SPACING = 1.4f;

	/** 段落の文字と、見出しか */
	static class Paragraph {
		final String text;
		final boolean heading;

		Paragraph(String text, boolean heading) {
			this.text = text;
			this.heading = heading;
		}
	}

	/**
	 * 文書 (XWPFDocument または HWPFDocument) の段落をページにして本に加える。
	 */
	public void toBook(Object doc, DcmBook book) throws Exception {
		List<Paragraph> paragraphList = new ArrayList<>();
		if (doc instanceof XWPFDocument) {
			for (XWPFParagraph paragraph : ((XWPFDocument) doc).getParagraphs()) {
				String style = paragraph.getStyle();
				boolean heading = style != null && (style.toLowerCase().startsWith("heading") || style.startsWith("見出し"));
				paragraphList.add(new Paragraph(paragraph.getText(), heading));
			}
		} else if (doc instanceof HWPFDocument) {
			Range range = ((HWPFDocument) doc).getRange();
			for (int i = 0; i < range.numParagraphs(); i++) {
				org.apache.poi.hwpf.usermodel.Paragraph paragraph = range.getParagraph(i);
				paragraphList.add(new Paragraph(paragraph.text().replaceAll("[\\r\\u0007\\f]", ""), paragraph.getLvl() >= 0 && paragraph.getLvl() < 9));
			}
		} else {
			throw new IllegalArgumentException("Not a Word document: " + doc);
		}
		layout(paragraphList, book);
	}

	/** 段落を折り返してページに並べる */
	void layout(List<Paragraph> paragraphList, DcmBook book) throws Exception {
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scratch.createGraphics();
		try {
			DcmPage page = new DcmPage(MediaSize.ISO.A4, PageFormat.PORTRAIT);
			float areaWidth = (float) page.getPageFormat().getWidth() - MARGIN * 2;
			float bottom = (float) page.getPageFormat().getHeight() - MARGIN;
			float y = MARGIN;
			for (Paragraph paragraph : paragraphList) {
				float fontSize = paragraph.heading ? HEADING_FONT_SIZE : FONT_SIZE;
				FontMetrics metrics = g.getFontMetrics(new Font(Font.SANS_SERIF, paragraph.heading ? Font.BOLD : Font.PLAIN, 1).deriveFont(fontSize));
				float lineHeight = fontSize * LINE_SPACING;
				for (String line : wrap(paragraph.text, metrics, areaWidth)) {
					if (y + lineHeight > bottom) {
						book.addPage(page);
						page = new DcmPage(MediaSize.ISO.A4, PageFormat.PORTRAIT);
						y = MARGIN;
					}
					if (!line.isEmpty()) {
						DcmPage.Shape shape = new DcmPage.Shape(MARGIN, y, areaWidth, lineHeight);
						shape.text = line;
						shape.fontSize = fontSize;
						shape.bold = paragraph.heading;
						page.addShape(shape);
					}
					y += lineHeight;
				}
			}
			book.addPage(page);
		} finally {
			g.dispose();
		}
	}

	/** 幅に収まるように文字単位で折り返した行 (空の段落は空の 1 行) */
	static List<String> wrap(String text, FontMetrics metrics, float width) {
		List<String> lineList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n' || ch == '\u000b') {
				lineList.add(sb.toString());
				sb.setLength(0);
				continue;
			}
			if (sb.length() > 0 && metrics.stringWidth(sb.toString() + ch) > width) {
				lineList.add(sb.toString());
				sb.setLength(0);
			}
			sb.append(ch);
		}
		lineList.add(sb.toString());
		return lineList;
	}
}
