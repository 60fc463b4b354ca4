/*
 * Builds one-line, space-separated key=value summaries for startup logs: the JVM and OS, the
 * framework package that AfbApplication belongs to, and the running application read from its
 * AfbApplicationContext. Each method starts a StringBuilder with a section label and appends
 * pairs. applicationInfo reuses appNameAndVersion and also reads the app directory and locale from
 * AfbApplication.
 */
package jp.co.talrilia.app.common;

import java.security.CodeSource;
import java.text.SimpleDateFormat;

/**
 * 起動ログや使用許諾ログに出力する実行環境・アプリケーションの情報を作成します.
 */
public final class AfbLogUtil {

	private AfbLogUtil() {
	}

	/**
	 * JVM と OS の情報を返します.
	 *
	 * @return JVM情報
	 */
	public static String jvmInfo() {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder sb = new StringBuilder("JVM:");
		sb.append(" java.version=").append(System.getProperty("java.version"));
		sb.append(" java.vendor=").append(System.getProperty("java.vendor"));
		sb.append(" java.vm.name=").append(System.getProperty("java.vm.name"));
		sb.append(" java.home=").append(System.getProperty("java.home"));
		sb.append(" os.name=").append(System.getProperty("os.name"));
		sb.append(" os.version=").append(System.getProperty("os.version"));
		sb.append(" os.arch=").append(System.getProperty("os.arch"));
		sb.append(" processors=").append(runtime.availableProcessors());
		// Bytes are divided by 1024*1024 and the remainder dropped, so a 4,294,967,296-byte limit
		// prints as maxMemory=4096MB.
		sb.append(" maxMemory=").append(runtime.maxMemory() / (1024 * 1024)).append("MB");
		return sb.toString();
	}

	/**
	 * フレームワーク(このクラスを含むパッケージ)の版と場所を返します.
	 *
	 * @return フレームワーク情報
	 */
	public static String frameworkInfo() {
		Package pkg = AfbApplication.class.getPackage();
		StringBuilder sb = new StringBuilder("Framework:");
		// Title and version come from the jar manifest. When the classes run from a directory they
		// are usually absent and print as null.
		sb.append(" title=").append(pkg.getImplementationTitle());
		sb.append(" version=").append(pkg.getImplementationVersion());
		// jar の場合は jar の位置、クラスディレクトリの場合はディレクトリの位置
		CodeSource codeSource = AfbApplication.class.getProtectionDomain().getCodeSource();
		// getCodeSource may return null. The ternary then appends the text null instead of
		// throwing.
		sb.append(" location=").append(codeSource == null ? null : codeSource.getLocation());
		return sb.toString();
	}

	/**
	 * アプリケーションの情報を返します. シリアルコードは出力しません.
	 *
	 * @param app アプリケーション
	 * @return アプリケーション情報
	 */
	public static String applicationInfo(AfbApplication app) {
		AfbApplicationContext context = app.getApplicationContext();
		StringBuilder sb = new StringBuilder("Application: ");
		sb.append(appNameAndVersion(context));
		sb.append(" build=").append(context.buildInfo);
		sb.append(" vendor=").append(context.vendorName);
		sb.append(" trial=").append(context.isTrial);
		// The validity date is printed only when set, as yyyy/MM/dd in the default time zone.
		if (context.termOfValidity != null) {
			sb.append(" termOfValidity=")
					.append(new SimpleDateFormat("yyyy/MM/dd").format(context.termOfValidity.getTime()));
		}
		sb.append(" runMode=").append(context.runMode);
		sb.append(" appDir=").append(app.getAppDirectry());
		sb.append(" locale=").append(app.getLocale());
		return sb.toString();
	}

	/**
	 * アプリケーション名とバージョンを空白でつないで返します(例: "DB Tool 1.2.0").
	 *
	 * @param context アプリケーション情報
	 * @return 名前とバージョン、どちらもない場合は空文字
	 */
	public static String appNameAndVersion(AfbApplicationContext context) {
		StringBuilder sb = new StringBuilder();
		// Each part is added only when it is non-null and non-empty, and the space only when both
		// parts are present. An appName of DB Tool with no version yields DB Tool.
		if (context.appName != null && !context.appName.isEmpty()) {
			sb.append(context.appName);
		}
		if (context.version != null && !context.version.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(context.version);
		}
		return sb.toString();
	}
}
