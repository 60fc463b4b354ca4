/*
 * Defines LogLevel, whose declaration order BcLogUtil compares with compareTo to filter forwarded
 * messages.
 */
package jp.co.talrilia.base.log;

/**
 * ログ関連の定数.
 */
public class BcLogConstants {

	/**
	 * ログレベル (宣言順に重くなる).
	 */
	public enum LogLevel {
		DEBUG, INFO, WARNING, ERROR
	}
}
