package jp.co.talrilia.module.ffmpeg;

import java.awt.Color;
import java.io.Serializable;

/**
 * ffmpeg の drawtext フィルタで画像に描く文字。x, y は ffmpeg の式 (例: "(w-tw)/2", "h-th-10")。<br>
 * text の ':' はエスケープ済み ("\:") であること。
 */
public class FfpegText implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 文字 */
	public String text;

	/** 水平位置の式 (null は 0) */
	public String x;

	/** 垂直位置の式 (null は 0) */
	public String y;

	/** 文字の大きさ (ピクセル) */
	public int fontSize;

	/** 文字の色 */
	public Color fontColor;

	/** 縁取りの太さ (0 は縁取りなし) */
	public int borderw;

	/** 縁取りの色 */
	public Color borderColor;
}
