/*
 * Holds constants for mmdx field definitions. TableColmnName maps each enum constant to its
 * "table.column" string, kept in value.
 */
package jp.co.talrilia.module.mmdx.common;

/**
 * 項目定義 (mmdx) の定数。
 */
public final class MmdxConstants {

	private MmdxConstants() {
	}

	/** 項目定義の表のカラム ("表名.カラム名") */
	public enum TableColmnName {
		mdx_field__column_name("mdx_field.column_name"),
		;
		public final String value;

		TableColmnName(String value) {
			this.value = value;
		}
	}
}
