package jp.co.talrilia.base.util;

/**
 * 起動引数(「-name value」の形式)の共通処理です.
 */
public final class BcArgumentUtil {

	private BcArgumentUtil() {
	}

	/**
	 * 引数 name の直後の値を返します. 例: {"-appDir", "/opt/app"} と "-appDir" で "/opt/app".
	 *
	 * @param args 起動引数
	 * @param name 引数名(先頭の「-」を含む)
	 * @return 値. name が無いとき、または name が最後の引数のときは null
	 */
	public static String getArgumentValue(String[] args, String name) {
		if (args == null) {
			return null;
		}
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals(name)) {
				return args[i + 1];
			}
		}
		return null;
	}
}
