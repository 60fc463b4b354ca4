package jp.co.talrilia.module.xfil.model.v001;

/**
 * 動画のファイルハンドラ設定: キャプチャ (サムネイル) の条件。時間は秒。
 */
public class XfilConfigVideo extends XfilAbstrractConfig {

	private static final long serialVersionUID = 1L;

	/** キャプチャ画像の幅 */
	public int capturingWidth;

	/** キャプチャ画像の高さ */
	public int capturingHeight;

	/** キャプチャの間隔 (秒) */
	public int intervalSec;

	/** 先頭の余白 (秒) */
	public int headMarginSec;

	/** 末尾の余白 (秒) */
	public int tailMarginSec;

	/** キャプチャ数の上限 */
	public int capturingCountMax;

	/** 経過時間を画像に描くか */
	public boolean elapsedTime;

	/** 経過時間の水平位置 (0:中央 2:左 4:右) */
	public int elapsedTimeHorizontalPositionId;

	/** 経過時間の垂直位置 (0:中央 1:上 3:下) */
	public int elapsedTimeVerticalPositionId;
}
