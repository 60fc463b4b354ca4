/*
 * Holds a one-megabyte byte count, 1,048,576, and the system property keys for the class path and
 * the path separator.
 */
package jp.co.talrilia.base.core;

/**
 * Java 実行環境の定数.
 */
public final class BcJavaConstants {

	/** 1M バイト. */
	public static final int BINARY_BYTE_1M = 1024 * 1024;

	/** システムプロパティのキー. */
	public enum SysKey {
		java_class_path("java.class.path"),
		path_separator("path.separator");

		public final String value;

		private SysKey(String value) {
			this.value = value;
		}
	}

	private BcJavaConstants() {
	}
}
