/*
 * Holds Material Components for the Web class names as enum constants. Each constant's value, also
 * returned by toString, is the exact CSS class string. It also declares an icon enum with no
 * constants.
 */
package jp.co.talrilia.lib.html.mdc;

/**
 * Material Components for the Web (MDC) の定数
 */
public final class MdcConstants {

	private MdcConstants() {
	}

	/**
	 * MDC のクラス名。定数名の "__" は要素 ("__") のことも修飾子 ("--") のこともあるので value を使う。
	 */
	public enum MdcClass {
		mdc_floating_label("mdc-floating-label"),
		mdc_line_ripple("mdc-line-ripple"),
		mdc_notched_outline("mdc-notched-outline"),
		mdc_notched_outline__leading("mdc-notched-outline__leading"),
		mdc_notched_outline__notch("mdc-notched-outline__notch"),
		mdc_notched_outline__trailing("mdc-notched-outline__trailing"),
		mdc_text_field("mdc-text-field"),
		mdc_text_field__dense("mdc-text-field--dense"),
		mdc_text_field__icon("mdc-text-field__icon"),
		mdc_text_field__icon__leading("mdc-text-field__icon--leading"),
		mdc_text_field__input("mdc-text-field__input"),
		mdc_text_field__outlined("mdc-text-field--outlined"),
		mdc_text_field_character_counter("mdc-text-field-character-counter"),
		mdc_text_field_helper_line("mdc-text-field-helper-line"),
		mdc_text_field_helper_text("mdc-text-field-helper-text"),
		mdc_text_field_helper_text__persistent("mdc-text-field-helper-text--persistent"),
		;

		/**
		 * The CSS class string; code that needs a String, such as MdcLabelAndInputBuilder, reads
		 * this field directly.
		 */
		public final String value;

		/**
		 * Example: mdc_text_field__input holds "mdc-text-field__input", while
		 * mdc_text_field__dense holds "mdc-text-field--dense".
		 */
		MdcClass(String value) {
			this.value = value;
		}

		/** クラス名（クラス名のリストにそのまま入れられる） */
		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * MDC のアイコン（カードのタイトル用に型だけが使われている）
	 */
	public enum MdcIcon {
	}
}
