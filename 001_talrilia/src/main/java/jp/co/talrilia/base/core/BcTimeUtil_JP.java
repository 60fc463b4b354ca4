/*
 * Maps a Calendar date to the Japanese era it falls in by packing the date into a YYYYMMDD integer
 * and comparing it with each era's packed start date.
 */
package jp.co.talrilia.base.core;

import java.util.Calendar;

/**
 * 和暦のユーティリティ.
 */
public final class BcTimeUtil_JP {

	/**
	 * 元号. 名前は ja_JP_JP ロケールの SimpleDateFormat が "GGGG" で出す元号名と同じ.
	 * code はアルファベット 1 文字の略号, 開始日は改元の日.
	 */
	public enum Era {
		明治("M", 1868, 1, 1), //
		大正("T", 1912, 7, 30), //
		昭和("S", 1926, 12, 25), //
		平成("H", 1989, 1, 8), //
		令和("R", 2019, 5, 1);

		private final String code;
		private final int startYyyymmdd;

		private Era(String code, int year, int month, int day) {
			this.code = code;
			// Packing year*10000 + month*100 + day makes numeric order match date order, e.g.
			// 1989-01-08 becomes 19890108.
			this.startYyyymmdd = year * 10000 + month * 100 + day;
		}

		public String getCode() {
			return code;
		}
	}

	private BcTimeUtil_JP() {
	}

	/** 日付の属する元号. 明治より前なら null. */
	public static Era findEra(Calendar calendar) {
		int yyyymmdd = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
		Era found = null;
		for (Era era : Era.values()) {
			// Era.values() is in declaration order, oldest first, so the last era whose start is
			// not after the date wins; 19890107 stays in 昭和 while 19890108 moves to 平成.
			if (era.startYyyymmdd <= yyyymmdd) {
				found = era;
			}
		}
		return found;
	}
}
