/*
 * Plain holder for the host address, host name and system properties captured at startup; all of
 * them are set from outside.
 */
package jp.co.talrilia.base.runtime;

import java.util.Properties;

/**
 * 実行環境の情報 (起動時のシステムプロパティ、ホスト).
 */
public class BcRuntimeContext {

	/** ホストの IP アドレス. */
	public String hostAddress;

	/** ホスト名. */
	public String hostName;

	/** 起動時のシステムプロパティ. */
	private Properties systemProperties;

	public void setSystemProperties(Properties systemProperties) {
		this.systemProperties = systemProperties;
	}
}
