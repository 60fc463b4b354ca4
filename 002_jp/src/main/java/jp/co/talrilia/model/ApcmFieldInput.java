package jp.co.talrilia.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 項目の入力の指定 (Y_ApcmFxUtil3.createMmd が MmdField に写す)。真偽は "true"/"false"、数値は数字の文字列。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApcmFieldInput {

	/** 入力の種類 (HTML の input type など) */
	String inputType() default "";

	String readonly() default "";

	String required() default "";

	/** 入力の正規表現 */
	String pattern() default "";

	String fullWidth() default "";

	/** 入力欄の桁数 */
	String columnCount() default "";

	/** 入力欄の行数 */
	String rowCount() default "";

	String placeholder() default "";

	/** 入力の説明 */
	String inputDescription() default "";

	/** アイコン名 */
	String iconName() default "";

	String submitDisabled() default "";

	/** HTML の autocomplete */
	String autocomplete() default "";

	/** 文字数を表示するか */
	String characterCounter() default "";

	String enabled() default "";

	/** 選択肢 */
	String option() default "";
}
