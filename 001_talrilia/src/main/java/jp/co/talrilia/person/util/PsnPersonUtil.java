package jp.co.talrilia.person.util;

/**
 * 人物(氏名など)のユーティリティ.
 */
public final class PsnPersonUtil {

	private PsnPersonUtil() {
	}

	/**
	 * 名と姓を日本の順(姓 名)に空白でつなぎます. 空の部分は省きます.
	 *
	 * @param firstName 名
	 * @param lastName 姓
	 * @return 氏名、どちらも空の場合は空文字
	 */
	public static String margeName(String firstName, String lastName) {
		StringBuilder sb = new StringBuilder();
		if (lastName != null && !lastName.isEmpty()) {
			sb.append(lastName);
		}
		if (firstName != null && !firstName.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(firstName);
		}
		return sb.toString();
	}
}
