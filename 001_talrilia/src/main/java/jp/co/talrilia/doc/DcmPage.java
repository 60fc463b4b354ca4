package jp.co.talrilia.doc;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * 文書の 1 ページ: 用紙の大きさと向き、ページに置く図形 (文字の枠、画像)。座標はポイント (1/72 インチ)、左上が原点。
 */
public class DcmPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用紙の大きさごとの MediaSize (MediaSize は作るたびに登録されるので 1 つを使い回す) */
	private static final Map<String, MediaSize> mediaSizeMap = new ConcurrentHashMap<>();

	/** 用紙の幅 (ポイント、縦向きのとき) */
	private final float mediaWidth;

	/** 用紙の高さ (ポイント、縦向きのとき) */
	private final float mediaHeight;

	/** 向き (PageFormat.PORTRAIT、LANDSCAPE) */
	private final int orientation;

	/** 図形 (描く順) */
	private final List<Shape> shapeList = new ArrayList<>();

	/**
	 * @param mediaSize 用紙
	 * @param orientation 向き (PageFormat.PORTRAIT、LANDSCAPE)
	 */
	public DcmPage(MediaSize mediaSize, int orientation) {
		this(mediaSize.getX(MediaSize.INCH) * 72f, mediaSize.getY(MediaSize.INCH) * 72f, orientation);
	}

	/**
	 * @param mediaWidth 用紙の幅 (ポイント)
	 * @param mediaHeight 用紙の高さ (ポイント)
	 * @param orientation 向き (PageFormat.PORTRAIT、LANDSCAPE)
	 */
	public DcmPage(float mediaWidth, float mediaHeight, int orientation) {
		this.mediaWidth = mediaWidth;
		this.mediaHeight = mediaHeight;
		this.orientation = orientation;
	}

	/** 用紙 (定形に 1 ポイント以内で合えば定形、合わなければその大きさの用紙) */
	public MediaSize getMediaSize() {
		float x = Math.min(mediaWidth, mediaHeight) / 72f;
		float y = Math.max(mediaWidth, mediaHeight) / 72f;
		return mediaSizeMap.computeIfAbsent(x + "x" + y, key -> {
			MediaSizeName mediaSizeName = MediaSize.findMedia(x, y, MediaSize.INCH);
			MediaSize mediaSize = mediaSizeName == null ? null : MediaSize.getMediaSizeForName(mediaSizeName);
			if (mediaSize == null || Math.abs(mediaSize.getX(MediaSize.INCH) - x) * 72 > 1 || Math.abs(mediaSize.getY(MediaSize.INCH) - y) * 72 > 1) {
				mediaSize = new MediaSize(x, y, MediaSize.INCH);
			}
			return mediaSize;
		});
	}

	/** 用紙と向きのページ形式 (余白なし) */
	public PageFormat getPageFormat() {
		Paper paper = new Paper();
		paper.setSize(mediaWidth, mediaHeight);
		paper.setImageableArea(0, 0, mediaWidth, mediaHeight);
		PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(orientation);
		return pageFormat;
	}

	/** 図形 (描く順) */
	public List<Shape> getShapeList() {
		return shapeList;
	}

	/** 図形を加える */
	public void addShape(Shape shape) {
		shapeList.add(shape);
	}

	/**
	 * ページに置く図形: 枠 (塗りと線)、その中の文字、または画像。
	 */
	public static class Shape implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 文字の水平の寄せ */
		public enum Align {
			left, center, right
		}

		public float x;
		public float y;
		public float width;
		public float height;

		/** 塗りの色 (RGB、null は塗らない) */
		public Integer fillRgb;

		/** 枠の線の色 (RGB、null は線なし) */
		public Integer lineRgb;

		/** 文字 (null は無し) */
		public String text;

		/** 文字の大きさ (ポイント) */
		public float fontSize = 10;

		/** 太字 */
		public boolean bold;

		/** 文字の色 (RGB) */
		public int textRgb;

		/** 文字の水平の寄せ */
		public Align align = Align.left;

		/** 画像 (PNG、null は無し)。枠いっぱいに描く */
		public byte[] imagePng;

		public Shape(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
