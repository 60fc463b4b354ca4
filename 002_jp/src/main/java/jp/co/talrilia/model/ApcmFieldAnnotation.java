package jp.co.talrilia.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 項目の表示の指定 (Y_ApcmFxUtil3.createMmd が MmdField に写す)。値は文字列で、数値は数字の文字列。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApcmFieldAnnotation {

	/** 表示名 */
	String name() default "";

	/** データの長さ (数字、空は不明) */
	String dataSize() default "";

	/** 描画変換のクラス名 */
	String converter() default "";
}
