package jp.co.talrilia.business.address;

/**
 * 郵便番号(日本の7桁)のユーティリティ.
 */
public final class BsnPostalUtil {

	private BsnPostalUtil() {
	}

	/**
	 * 7桁の郵便番号をハイフン付き(例: "1000001" → "100-0001")にします.
	 * 7桁の数字でない値(ハイフン付きを含む)はそのまま、null は空文字を返します.
	 *
	 * @param postalCode 郵便番号
	 * @return ハイフン付きの郵便番号
	 */
	public static String toPostalCodeHyphen(String postalCode) {
		if (postalCode == null) {
			return "";
		}
		if (!postalCode.matches("[0-9]{7}")) {
			return postalCode;
		}
		return postalCode.substring(0, 3) + "-" + postalCode.substring(3);
	}
}
