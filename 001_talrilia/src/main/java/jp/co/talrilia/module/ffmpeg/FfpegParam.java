package jp.co.talrilia.module.ffmpeg;

import java.io.Serializable;
import java.util.List;

/**
 * ffmpeg で動画の 1 コマを画像にするときの条件。
 */
public class FfpegParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 入力の動画ファイル */
	public String inputPath;

	/** 出力の画像ファイル (拡張子で形式が決まる) */
	public String outputPath;

	/** 取り出す位置 (ミリ秒) */
	public long startTimeMillis;

	/** 出力の幅 (0 以下は高さから縦横比を保って決める) */
	public int width;

	/** 出力の高さ (0 以下は幅から縦横比を保って決める) */
	public int height;

	/** 画像に描く文字 (null は無し) */
	public List<FfpegText> ffpegTextList;
}
