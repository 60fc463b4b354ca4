/*
 * Contract for objects whose BcLogger can be read and replaced.
 */
package jp.co.talrilia.base.log;

/**
 * ロガーを差し替えられるオブジェクト.
 */
public interface BsLoggable {

	BcLogger getLogger();

	void setLogger(BcLogger logger);
}
