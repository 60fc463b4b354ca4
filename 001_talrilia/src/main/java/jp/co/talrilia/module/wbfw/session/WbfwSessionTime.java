/*
 * Holds running timing statistics as public fields: a count, a total, and minimum and maximum
 * periods with their times and a note for the maximum. clear resets them all, and the constructor
 * calls it.
 */
package jp.co.talrilia.module.wbfw.session;

import java.io.Serializable;

/**
 * <b>セッション時間記録クラス</b><br>
 * 
 */
public class WbfwSessionTime implements Serializable
{
	/**
	 *
	 */
	private static final long serialVersionUID = 1429042649092644343L;

	/** カウント数 */
	public int count;

	/** 総累計時間 */
	public long periodSummary;

	/** 最小時間 */
	public long periodMin;

	/** 最小時間発生日時 */
	public long minTime;

	/** 最大時間 */
	public long periodMax;

	/** 最大時間発生日時 */
	public long maxTime;

	/** 最大時間の備考 */
	public String maxNote;


	/**
	 * コンストラクタ
	 */
	public WbfwSessionTime()
	{
		clear();
	}

	/**
	 * クリアします。
	 */
	public void clear()
	{
		this.count = 0;
		this.periodSummary = 0;
		// The minimum starts at -1 while the maximum starts at 0, so an unset minimum differs from
		// a recorded zero.
		this.periodMin = -1;
		this.minTime = 0;
		this.periodMax = 0;
		this.maxTime = 0;
		this.maxNote = null;
	}
}
