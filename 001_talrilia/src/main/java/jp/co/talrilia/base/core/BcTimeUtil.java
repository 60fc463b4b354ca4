/*
 * Converts between epoch milliseconds, YYYYMMDD integers, date strings and Calendar objects in the
 * JVM's default time zone, and formats them with SimpleDateFormat patterns. The string parser
 * normalizes separators and picks a pattern from PARSE_PATTERNS by length, so each input is tried
 * against at most one pattern. Durations take a separate path: toTimeStructure splits milliseconds
 * into hour, minute, second and millisecond fields, and toDurationString renders those fields, so
 * the long overload of toDurationString simply chains the two.
 */
package jp.co.talrilia.base.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日時のユーティリティ(既定のタイムゾーンの Calendar を扱います).
 */
public final class BcTimeUtil {

	/** toCalendar(String) が受け付ける書式(長いものから順に試す). "/" は "-" に揃えてから解析します. */
	private static final String[] PARSE_PATTERNS = { //
			"yyyy-MM-dd HH:mm:ss.SSS", //
			"yyyy-MM-dd HH:mm:ss", //
			"yyyy-MM-dd HH:mm", //
			"yyyy-MM-dd", //
			"yyyyMMdd", //
	};

	/**
	 * 経過時間を時・分・秒・ミリ秒に分けたもの. 日は時に含めます(25 時間なら hours=25).
	 */
	public static class TimeStructure {
		/**
		 * Kept as long because whole days are folded into hours rather than split out, so
		 * 90,000,000 ms gives hours=25 and very long durations do not wrap.
		 */
		public long hours;
		public int minutes;
		public int seconds;
		public int millis;
	}

	private BcTimeUtil() {
	}

	/** 現在日時の Calendar. */
	public static Calendar createCalendar() {
		return Calendar.getInstance();
	}

	/** エポックからのミリ秒を Calendar にします. */
	public static Calendar toCalendar(long timeMillis) {
		// Calendar.getInstance uses the default time zone and locale, so the same millis show
		// different fields on machines set to different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar;
	}

	/** YYYYMMDD の数値(例: 20240315)をその日の 0 時の Calendar にします. */
	public static Calendar toCalendar(int yyyymmdd) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, including milliseconds, so the result is exactly midnight
		// instead of carrying the current time of day.
		calendar.clear();
		// Splits the digits arithmetically: 20240315 / 10000 = 2024, (20240315 / 100) % 100 = 3
		// minus 1 = month index 2 (March), 20240315 % 100 = 15; Calendar months are zero-based,
		// hence the -1.
		calendar.set(yyyymmdd / 10000, (yyyymmdd / 100) % 100 - 1, yyyymmdd % 100);
		return calendar;
	}

	/**
	 * YYYYMMDD の日付とその日の 0 時からの秒数を Calendar にします.
	 * 例: (20000101, 3661) は 2000/01/01 01:01:01.
	 */
	public static Calendar toCalendar(int yyyymmdd, int secondsOfDay) {
		Calendar calendar = toCalendar(yyyymmdd);
		// add normalizes overflow into larger fields, so 86400 seconds lands on the next day at
		// 00:00 and a negative value moves back into the previous day.
		calendar.add(Calendar.SECOND, secondsOfDay);
		return calendar;
	}

	/**
	 * 日付(時刻)の文字列を Calendar にします. 区切りは "/" と "-", 日付と時刻の間は空白と "T" を受け付けます.
	 * 例: "2024/03/15", "2024-03-15T10:20", "2024/03/15 10:20:30". 空なら null.
	 *
	 * @throws ParseException どの書式にも合わない場合
	 */
	public static Calendar toCalendar(String str) throws ParseException {
		// Blank or null input returns null instead of throwing, so callers must handle a null
		// Calendar.
		if (str == null || str.isBlank()) {
			return null;
		}
		// After trimming, both '/' and 'T' are rewritten, so "2024/03/15T10:20" becomes
		// "2024-03-15 10:20"; every 'T' in the string is replaced, not only the date-time
		// separator.
		String normalized = str.trim().replace('/', '-').replace('T', ' ');
		for (String pattern : PARSE_PATTERNS) {
			// Pattern lengths are 23, 19, 16, 10 and 8, all different, so this length check
			// selects the single pattern that can be tried; a 16-character input only reaches
			// "yyyy-MM-dd HH:mm".
			if (normalized.length() != pattern.length()) {
				continue;
			}
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects impossible values such as "2024-02-30" or hour 25 instead of
			// rolling them into the next month or day.
			format.setLenient(false);
			try {
				// The parsed Date is an instant; loading it into a fresh default-zone Calendar
				// keeps the fields equal to the text because the formatter also parsed in the
				// default zone.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(format.parse(normalized));
				return calendar;
			} catch (ParseException e) {
				// 次の書式を試す
			}
		}
		// Reached when no pattern has the input's length or the one that does rejects the text;
		// the error offset is always 0, not the failing position.
		throw new ParseException("Unparseable date: " + str, 0);
	}

	/** SimpleDateFormat のパターンで書式化します. null なら null. */
	public static String toString(Calendar calendar, String pattern) {
		if (calendar == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Formatting in the calendar's own zone keeps the printed fields equal to
		// calendar.get(...) even when that zone is not the default.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/** エポックからのミリ秒をパターンで書式化します. */
	public static String toString(long timeMillis, String pattern) {
		return toString(toCalendar(timeMillis), pattern);
	}

	/**
	 * 期間を "開始～終了" の形で書式化します. どちらかが null ならその側は空になります.
	 * 例: "2024年3月1日～2024年3月31日".
	 */
	public static String toPeriodString(Calendar start, Calendar end, String pattern) {
		return BcStringUtil.toNotNull(toString(start, pattern)) + "～" + BcStringUtil.toNotNull(toString(end, pattern));
	}

	/** 経過ミリ秒を時・分・秒・ミリ秒に分けます. 負数は 0 として扱います. */
	public static TimeStructure toTimeStructure(long durationMillis) {
		// Negative durations clamp to 0, which prints as "00:00:00".
		long millis = Math.max(0, durationMillis);
		TimeStructure ts = new TimeStructure();
		// Worked example: 3,723,456 ms gives millis 456, totalSeconds 3723, seconds 3723 % 60 = 3,
		// minutes (3723 / 60) % 60 = 2 and hours 3723 / 3600 = 1, printed as "01:02:03.456".
		ts.millis = (int) (millis % 1000);
		long totalSeconds = millis / 1000;
		ts.seconds = (int) (totalSeconds % 60);
		ts.minutes = (int) ((totalSeconds / 60) % 60);
		ts.hours = totalSeconds / 3600;
		return ts;
	}

	/**
	 * 経過時間を "HH:mm:ss"(withMillis なら "HH:mm:ss.SSS")にします. 24 時間以上は時に積み上げます.
	 * 例: 65,000 ミリ秒は "00:01:05", 90,000,000 ミリ秒は "25:00:00".
	 */
	public static String toDurationString(TimeStructure ts, boolean withMillis) {
		// %02d sets only a minimum width, so 100 or more hours print with three or more digits,
		// e.g. "100:00:00".
		String str = String.format("%02d:%02d:%02d", ts.hours, ts.minutes, ts.seconds);
		if (withMillis) {
			str += String.format(".%03d", ts.millis);
		}
		return str;
	}

	/** 経過ミリ秒を "HH:mm:ss" にします. */
	public static String toDurationString(long durationMillis) {
		return toDurationString(toTimeStructure(durationMillis), false);
	}
}
