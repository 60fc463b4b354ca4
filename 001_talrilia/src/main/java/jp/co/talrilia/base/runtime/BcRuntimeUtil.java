package jp.co.talrilia.base.runtime;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 実行環境 (JVM, OS) のユーティリティ.
 */
public class BcRuntimeUtil {

	/** 改行文字 (OS による). */
	public static final String lineSeparator = System.lineSeparator();

	/**
	 * OS の種類. code はパスの "${OS_TYPE}" に入る.
	 */
	public enum OsType {
		windows("windows"), mac("mac"), linux("linux"), other("other");

		public final String code;

		OsType(String code) {
			this.code = code;
		}
	}

	/**
	 * 実行中の OS の種類を返す.
	 */
	public static OsType getOsType() {
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (osName.startsWith("windows")) {
			return OsType.windows;
		} else if (osName.startsWith("mac")) {
			return OsType.mac;
		} else if (osName.contains("linux")) {
			return OsType.linux;
		}
		return OsType.other;
	}

	/**
	 * このフレームワークを読み込んだ JAR の URL を返す. JAR でなくクラスのディレクトリから動いているときは null.
	 */
	public static URL getStartJarUrl() throws Exception {
		CodeSource codeSource = BcRuntimeUtil.class.getProtectionDomain().getCodeSource();
		if (codeSource == null || codeSource.getLocation() == null) {
			return null;
		}
		URL url = codeSource.getLocation();
		return url.getPath().toLowerCase(Locale.ROOT).endsWith(".jar") ? url : null;
	}

	/**
	 * カレントディレクトリ (user.dir).
	 */
	public static File getUserDir() {
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * ホームディレクトリ (user.home).
	 */
	public static File getUserHomeDir() {
		return new File(System.getProperty("user.home"));
	}

	/**
	 * Java のバージョン (java.version).
	 */
	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * Java 1.8 以降で動いているか. 名前は 1.8 だが、1.8 とそれより新しいすべての版で true、1.8 より前で false.
	 */
	public static boolean isJava_1_8() {
		// java.specification.version は 1.8 までは "1.8" 形式、9 以降は "17" 形式
		String[] parts = System.getProperty("java.specification.version").split("\\.");
		int major = Integer.parseInt(parts[0]);
		if (major == 1 && parts.length > 1) {
			major = Integer.parseInt(parts[1]);
		}
		return major >= 8;
	}

	/**
	 * ディレクトリ内の JAR をクラスパスに加える.
	 * <p>
	 * Java 9 以降のアプリケーションクラスローダーには実行中に JAR を加える公開の方法が無い。
	 * そのため、クラスローダーから既に見えている JAR (-cp や MANIFEST の Class-Path で指定したもの) は
	 * そのまま使い、見えていない JAR があれば、起動時のクラスパスに加えるよう例外で知らせる。
	 *
	 * @param classLoader クラスローダー
	 * @param dir JAR を置いたディレクトリ
	 */
	public static void addClassPath(ClassLoader classLoader, File dir) throws Exception {
		File[] jarFiles = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".jar"));
		if (jarFiles == null || jarFiles.length == 0) {
			return;
		}

		// クラスローダーから見えている JAR (MANIFEST を持つもの)
		Set<String> loadedJarPathSet = new HashSet<String>();
		Enumeration<URL> manifestUrls = classLoader.getResources("META-INF/MANIFEST.MF");
		while (manifestUrls.hasMoreElements()) {
			URL manifestUrl = manifestUrls.nextElement();
			if ("jar".equals(manifestUrl.getProtocol())) {
				String path = manifestUrl.getPath();
				String jarUrl = path.substring(0, path.indexOf("!/"));
				loadedJarPathSet.add(new File(new URI(jarUrl)).getCanonicalPath());
			}
		}

		for (File jarFile : jarFiles) {
			if (!loadedJarPathSet.contains(jarFile.getCanonicalPath())) {
				throw new Exception("Cannot add " + jarFile.getPath()
						+ " to the class path at run time on this Java version; put it on the class path (-cp) at start.");
			}
		}
	}
}
