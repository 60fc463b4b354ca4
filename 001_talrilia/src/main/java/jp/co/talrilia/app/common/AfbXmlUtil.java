/*
 * Reads BootConfig values from DOM nodes. parseDate finds the first direct child element with the
 * given name, trims its text and tries each pattern in DATE_FORMATS in order.
 */
package jp.co.talrilia.app.common;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BootConfig(config.xml)の読込み用ユーティリティ.
 */
public final class AfbXmlUtil {

	/** 日付の書式(yyyy/MM/dd と yyyy-MM-dd). */
	private static final DateTimeFormatter[] DATE_FORMATS = {
			DateTimeFormatter.ofPattern("uuuu/MM/dd"), DateTimeFormatter.ISO_LOCAL_DATE };

	private AfbXmlUtil() {
	}

	/**
	 * 子要素の日付(yyyy/MM/dd または yyyy-MM-dd)をその日の 0 時として返します.
	 *
	 * @param parent 親ノード
	 * @param childName 子要素名
	 * @return 日付、子要素がないか空の場合は null
	 * @throws Exception 日付として読めない場合
	 */
	public static Calendar parseDate(Node parent, String childName) throws Exception {
		String text = null;
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Only direct children are scanned, and the first matching element wins even if later
			// ones exist.
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(childName)) {
				text = node.getTextContent().trim();
				break;
			}
		}
		if (text == null || text.isEmpty()) {
			return null;
		}

		// The slash form is tried first, then the hyphen form. Text matching neither ends in
		// IllegalArgumentException.
		for (DateTimeFormatter format : DATE_FORMATS) {
			try {
				LocalDate date = LocalDate.parse(text, format);
				// The calendar holds midnight of that day in the JVM's default time zone.
				return GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault()));
			} catch (java.time.format.DateTimeParseException ex) {
				// 次の書式を試す
			}
		}
		throw new IllegalArgumentException(childName + " is not a date: " + text);
	}
}
