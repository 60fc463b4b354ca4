/*
 * DatePicker that exchanges its LocalDate value as an eight-digit yyyyMMdd string in both
 * directions.
 */
package jp.co.talrilia.fx.control;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.DatePicker;

/**
 * 日付の入力欄。値は yyyyMMdd 形式の文字列でやり取りする。
 */
public class FxDateField extends DatePicker {

	/** やり取りの形式 */
	static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

	public FxDateField() {
	}

	/**
	 * 日付を yyyyMMdd で返す。未入力なら null。
	 */
	public String getYyyyMMdd() {
		LocalDate date = getValue();
		return date == null ? null : date.format(YYYYMMDD);
	}

	/**
	 * yyyyMMdd の日付を設定する。null か空なら未入力にする。
	 */
	public void setYyyyMMdd(String yyyyMMdd) {
		// Blank text clears the value. Otherwise the trimmed text is parsed with the same pattern,
		// and text not matching it throws DateTimeParseException.
		setValue(yyyyMMdd == null || yyyyMMdd.isBlank() ? null : LocalDate.parse(yyyyMMdd.trim(), YYYYMMDD));
	}
}
