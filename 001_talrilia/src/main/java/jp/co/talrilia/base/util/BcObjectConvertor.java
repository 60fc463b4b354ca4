/*
 * Converts values between types through a lazily created singleton. The two-argument convert
 * widens a primitive target to its wrapper, returns the value unchanged if it already fits, and
 * otherwise picks a branch by target type, handing numbers to toNumber. The four-argument convert
 * differs only for a String target with a pattern, formatting dates, java.time values and numbers
 * by locale before falling back to the plain form.
 */
package jp.co.talrilia.base.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * 値の型変換です(画面やリクエストの文字列をエンティティのフィールドの型へ、値を表示用の文字列へ).
 */
public class BcObjectConvertor {

	private static final class SingletonHolder {
		private static final BcObjectConvertor instance = new BcObjectConvertor();
	}

	public static BcObjectConvertor getInstance() {
		return SingletonHolder.instance;
	}

	private BcObjectConvertor() {
	}

	/**
	 * 値を type の型に変換します.
	 * <ul>
	 * <li>null は null(プリミティブ型でも)、type の値はそのまま</li>
	 * <li>String: toString()</li>
	 * <li>数値型(プリミティブ型を含む)、BigDecimal、BigInteger: 数値はその値、それ以外は前後の空白を除いた文字列を解析</li>
	 * <li>Boolean: "true"(大文字小文字を問わない)で true</li>
	 * <li>Character: 文字列の先頭の文字</li>
	 * <li>列挙型: 名前(name)、無ければ toString() の一致する定数</li>
	 * <li>java.sql.Date、Time、Timestamp、LocalDate、LocalDateTime、LocalTime: JDBC/ISO 形式の文字列を解析. java.util.Date: エポックミリ秒か
	 * "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd"</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException 変換できない型のとき. NumberFormatException 等: 解析できない文字列のとき
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object convert(Object value, Class type) throws Exception {
		if (value == null) {
			return null;
		}
		// Wrapping first lets the instance check match boxed values, so an Integer with target
		// int.class is returned as is.
		Class<?> target = toWrapper(type);
		// A String value with a String target returns here untrimmed; only the later branches use
		// the trimmed text.
		if (target.isInstance(value)) {
			return value;
		}
		if (target == String.class) {
			return value.toString();
		}
		String str = value.toString().trim();
		if (Number.class.isAssignableFrom(target)) {
			return toNumber(value, str, target);
		}
		if (target == Boolean.class) {
			// Only "true" in any case gives true; "yes" or "1" give false, not an error.
			return Boolean.valueOf(str);
		}
		if (target == Character.class) {
			// An empty or blank string gives null, even for a char target.
			return str.isEmpty() ? null : str.charAt(0);
		}
		if (target.isEnum()) {
			// name() is tried first, so a constant whose toString is overridden still matches by
			// its name.
			for (Object constant : target.getEnumConstants()) {
				if (((Enum) constant).name().equals(str)) {
					return constant;
				}
			}
			for (Object constant : target.getEnumConstants()) {
				if (constant.toString().equals(str)) {
					return constant;
				}
			}
			throw new IllegalArgumentException("No constant " + str + " in " + target.getName());
		}
		if (target == java.sql.Timestamp.class) {
			// Any java.util.Date, java.sql subclasses included, converts through its epoch
			// milliseconds; other values must be in the JDBC text form.
			return value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : java.sql.Timestamp.valueOf(str);
		}
		if (target == java.sql.Date.class) {
			return value instanceof Date ? new java.sql.Date(((Date) value).getTime()) : java.sql.Date.valueOf(str);
		}
		if (target == java.sql.Time.class) {
			return value instanceof Date ? new java.sql.Time(((Date) value).getTime()) : java.sql.Time.valueOf(str);
		}
		if (target == Date.class) {
			if (value instanceof Number) {
				return new Date(((Number) value).longValue());
			}
			// Only the length picks the pattern: ten characters or fewer use the date-only
			// pattern, longer text is parsed with the time part, in the default time zone.
			String pattern = str.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
			return new SimpleDateFormat(pattern).parse(str);
		}
		if (target == LocalDate.class) {
			return LocalDate.parse(str);
		}
		if (target == LocalDateTime.class) {
			// Replacing the space with 'T' lets JDBC-style text parse in ISO form; text already
			// using 'T' is unaffected.
			return LocalDateTime.parse(str.replace(' ', 'T'));
		}
		if (target == LocalTime.class) {
			return LocalTime.parse(str);
		}
		throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
	}

	/**
	 * 値を type の型に変換します. type が String で書式があるときは、日時(Date、java.time)を日時の書式、数値を
	 * DecimalFormat の書式で、locale に従って文字列にします. それ以外は {@link #convert(Object, Class)} です.
	 *
	 * @param formatPattern 書式. null または空のときは書式を使いません
	 */
	@SuppressWarnings("rawtypes")
	public Object convert(Object value, Class type, String formatPattern, Locale locale) throws Exception {
		// Anything other than a non-null value with a String target and a nonempty pattern takes
		// the plain conversion.
		if (value == null || type != String.class || formatPattern == null || formatPattern.isEmpty()) {
			return convert(value, type);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(formatPattern, locale).format((Date) value);
		}
		if (value instanceof TemporalAccessor) {
			return DateTimeFormatter.ofPattern(formatPattern, locale).format((TemporalAccessor) value);
		}
		if (value instanceof Number) {
			// The locale's symbols set the decimal and grouping marks; pattern #,##0.00 and 1234.5
			// give 1,234.50 in an English locale.
			return new DecimalFormat(formatPattern, DecimalFormatSymbols.getInstance(locale)).format(value);
		}
		return convert(value, type);
	}

	private static Object toNumber(Object value, String str, Class<?> target) {
		// A Number source uses the narrowing primitive conversions without error, so 3.9 to
		// Integer gives 3 and 300 to Byte gives 44.
		if (value instanceof Number) {
			Number number = (Number) value;
			if (target == Integer.class) {
				return number.intValue();
			} else if (target == Long.class) {
				return number.longValue();
			} else if (target == Short.class) {
				return number.shortValue();
			} else if (target == Byte.class) {
				return number.byteValue();
			} else if (target == Double.class) {
				return number.doubleValue();
			} else if (target == Float.class) {
				return number.floatValue();
			}
			// BigDecimal and BigInteger targets parse the number's toString, so Double 1.5 to
			// BigInteger throws NumberFormatException.
			str = number.toString();
		}
		// Text is parsed strictly: "1,000" or "1.0" to Integer throws NumberFormatException.
		if (target == Integer.class) {
			return Integer.valueOf(str);
		} else if (target == Long.class) {
			return Long.valueOf(str);
		} else if (target == Short.class) {
			return Short.valueOf(str);
		} else if (target == Byte.class) {
			return Byte.valueOf(str);
		} else if (target == Double.class) {
			return Double.valueOf(str);
		} else if (target == Float.class) {
			return Float.valueOf(str);
		} else if (target == BigDecimal.class) {
			return new BigDecimal(str);
		} else if (target == BigInteger.class) {
			return new BigInteger(str);
		}
		// Reached for Number subclasses outside this list, such as AtomicInteger.
		throw new IllegalArgumentException("Cannot convert to " + target.getName());
	}

	/** プリミティブ型はラッパー型にします. */
	private static Class<?> toWrapper(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		}
		return type;
	}
}
