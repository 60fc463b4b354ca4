package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;

/**
 * ffprobe で読んだ動画の情報。
 */
public class XfilMovieInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 幅 */
	public int width = -1;

	/** 高さ */
	public int height = -1;

	/** 長さ (ミリ秒) */
	public long durationMillis = -1;
}
