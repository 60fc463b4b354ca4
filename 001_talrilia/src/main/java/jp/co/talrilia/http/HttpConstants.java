package jp.co.talrilia.http;

/**
 * HTTP の定数.
 */
public final class HttpConstants {

	private HttpConstants() {
	}

	/** 要求ヘッダー */
	public enum RequestHeader {
		User_Agent("User-Agent"),
		;

		/** ヘッダー名 */
		public final String value;

		private RequestHeader(String value) {
			this.value = value;
		}
	}

	/** 日本の携帯電話（フィーチャーフォン）のブラウザの User-Agent の先頭 */
	private static final String[] MOBILE_USER_AGENT_PREFIXES = { "DoCoMo/", "KDDI-", "UP.Browser/", "J-PHONE/", "Vodafone/", "SoftBank/" };

	/**
	 * 日本の携帯電話（フィーチャーフォン）からの要求か. その端末はパラメータを Shift_JIS（Windows-31J）で送る.
	 * <p>
	 * スマートフォンは UTF-8 で送るので含めない。
	 *
	 * @param userAgent User-Agent ヘッダーの値（null 可）
	 * @return true=携帯電話
	 */
	public static boolean isMobile(String userAgent) {
		if (userAgent == null) {
			return false;
		}
		for (String prefix : MOBILE_USER_AGENT_PREFIXES) {
			if (userAgent.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
