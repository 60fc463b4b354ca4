/*
 * Checks BcTimeUtil on several tasks: building Calendars from yyyyMMdd integers and seconds of the
 * day, formatting with date patterns, parsing several date-string shapes, and writing elapsed-time
 * strings. It also checks that the BcTimeUtil_JP era lookup switches on each era's first day.
 */
package jp.co.talrilia.base.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * 日時の書式化と解析, 経過時間の表記, 元号.
 */
class BcTimeUtilTest {

	@Test
	void formatsCalendarAndMillisWithPattern() {
		// The second argument counts seconds since midnight: 13*3600 + 4*60 + 5 = 47045, which is
		// 13:04:05 with zero milliseconds.
		Calendar calendar = BcTimeUtil.toCalendar(20240305, 13 * 3600 + 4 * 60 + 5);
		assertEquals("2024/03/05 13:04:05.000", BcTimeUtil.toString(calendar, "yyyy/MM/dd HH:mm:ss.SSS"));
		// The long overload formats epoch milliseconds and agrees with the Calendar form.
		assertEquals("2024/03/05", BcTimeUtil.toString(calendar.getTimeInMillis(), "yyyy/MM/dd"));
		// The two ends are joined by "～", and the unpadded M and d give "3月1日".
		assertEquals("2024年3月1日～2024年3月31日", BcTimeUtil.toPeriodString(BcTimeUtil.toCalendar(20240301),
				BcTimeUtil.toCalendar(20240331), "yyyy'年'M'月'd'日'"));
		// The cast selects the Calendar overload, and a null Calendar yields null instead of
		// throwing.
		assertNull(BcTimeUtil.toString((Calendar) null, "yyyy"));
	}

	@Test
	void parsesDateStringsInSeveralForms() throws Exception {
		String pattern = "yyyy/MM/dd HH:mm:ss";
		// A date alone parses to midnight.
		assertEquals("2024/03/05 00:00:00", BcTimeUtil.toString(BcTimeUtil.toCalendar("2024/03/05"), pattern));
		// An ISO "T" separator is accepted, and missing seconds default to zero.
		assertEquals("2024/03/05 10:20:00", BcTimeUtil.toString(BcTimeUtil.toCalendar("2024-03-05T10:20"), pattern));
		assertEquals("2024/03/05 10:20:30", BcTimeUtil.toString(BcTimeUtil.toCalendar(" 2024/03/05 10:20:30 "), pattern));
		assertNull(BcTimeUtil.toCalendar(""));
		// Parsing is strict: month 13 throws instead of rolling over into the next year.
		assertThrows(ParseException.class, () -> BcTimeUtil.toCalendar("2024/13/45"));
		assertThrows(ParseException.class, () -> BcTimeUtil.toCalendar("yesterday"));
	}

	@Test
	void durationFoldsDaysIntoHours() {
		// 65000 ms is 65 seconds, shown as 00:01:05.
		assertEquals("00:01:05", BcTimeUtil.toDurationString(65_000));
		// Hours are not folded into days, so 25 hours prints as 25:00:00.
		assertEquals("25:00:00", BcTimeUtil.toDurationString(25 * 3600_000L));
		// With true, milliseconds are appended: 1250 ms gives 00:00:01.250.
		assertEquals("00:00:01.250", BcTimeUtil.toDurationString(BcTimeUtil.toTimeStructure(1_250), true));
		// A negative duration prints as zero.
		assertEquals("00:00:00", BcTimeUtil.toDurationString(-5));
	}

	@Test
	void eraChangesOnItsFirstDay() {
		// 1989-01-07 still falls in Shōwa and 1989-01-08 starts Heisei; a date before the earliest
		// era in the lookup gives null.
		assertEquals(BcTimeUtil_JP.Era.昭和, BcTimeUtil_JP.findEra(BcTimeUtil.toCalendar(19890107)));
		assertEquals(BcTimeUtil_JP.Era.平成, BcTimeUtil_JP.findEra(BcTimeUtil.toCalendar(19890108)));
		assertEquals(BcTimeUtil_JP.Era.令和, BcTimeUtil_JP.findEra(BcTimeUtil.toCalendar(20190501)));
		assertNull(BcTimeUtil_JP.findEra(BcTimeUtil.toCalendar(18671231)));
	}
}
