package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;

/**
 * 動画キャプチャのパラメータ。時間はミリ秒 (XfilVideoUtil.toVideoCaptureParameter が設定の秒から作る)。
 */
public class XfilVideoCaptureParameter implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** キャプチャ画像の幅 */
	public int width;

	/** キャプチャ画像の高さ */
	public int height;

	/** 先頭の余白 */
	public long headMargin;

	/** 末尾の余白 */
	public long tailMargin;

	/** キャプチャの間隔 */
	public long interval;

	/** 間隔の下限 */
	public long intervalMin;

	/** キャプチャ数 (adjustment が決める) */
	public int capturingCount;

	/** キャプチャ数の上限 */
	public int capturingCountMax;

	/** キャプチャ数の下限 */
	public int capturingCountMin;

	/** 経過時間を描くか */
	public boolean elapsedTime;

	/** 経過時間の水平位置 (0:中央 2:左 4:右) */
	public int elapsedTimeHorizontalPositionId;

	/** 経過時間の垂直位置 (0:中央 1:上 3:下) */
	public int elapsedTimeVerticalPositionId;
}
