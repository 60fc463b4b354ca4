package jp.co.talrilia.app.common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * アプリケーションの情報(起動引数と BOOT-CONFIG/config.xml の developer, vendor, application 要素).
 */
public class AfbApplicationContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 起動引数 -runMode の値(指定なしは -1). */
	public int runMode = -1;

	/** 開発者名. */
	public String developerName;

	/** 開発者URL. */
	public String developerUrl;

	/** 開発者著作権表示. */
	public String developerCopyright;

	/** 販売者名. */
	public String vendorName;

	/** 販売者URL. */
	public String vendorUrl;

	/** 販売者著作権表示. */
	public String vendorCopyright;

	/** アプリケーション名(ウインドウのタイトル). */
	public String appName;

	/** バージョン. */
	public String version;

	/** ビルド情報. */
	public String buildInfo;

	/** シリアルコード. */
	public String serialCode;

	/** 試用版か否か. */
	public boolean isTrial;

	/** 有効期限(指定なしは null). */
	public Calendar termOfValidity;
}
