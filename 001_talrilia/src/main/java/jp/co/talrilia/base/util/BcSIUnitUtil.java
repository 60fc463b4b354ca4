/*
 * Formats byte counts with unit suffixes that step up every 1024.
 */
package jp.co.talrilia.base.util;

import java.util.Locale;

/**
 * 単位の接頭辞を使った表記です.
 */
public final class BcSIUnitUtil {

	private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	private BcSIUnitUtil() {
	}

	/**
	 * バイト数を 1024 ごとに単位を上げた表記にします. 例: 512 → "512 B"、1536 → "1.5 KB"、268435456 → "256.0 MB".
	 */
	public static String toByteString(long bytes) {
		if (Math.abs(bytes) < 1024) {
			return bytes + " " + BYTE_UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		// Stops at EB, the last unit; Long.MAX_VALUE divides six times to about 8.0 EB.
		while (Math.abs(value) >= 1024 && unit < BYTE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Rounding happens only here, so 1048575 stops at 1023.999 KB and prints as "1024.0 KB".
		return String.format(Locale.ROOT, "%.1f %s", value, BYTE_UNITS[unit]);
	}
}
