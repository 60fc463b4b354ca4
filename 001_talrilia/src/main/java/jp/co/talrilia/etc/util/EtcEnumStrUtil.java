package jp.co.talrilia.etc.util;

/**
 * 列挙値文字列: 要素を "(名前)" の形で連ねた文字列(例: "(dbTool)(matching)"、インデックスグループの機能の "(web)").
 */
public final class EtcEnumStrUtil {

	/** 要素の開始. */
	static final String ELEMENT_START = "(";

	/** 要素の終了. */
	static final String ELEMENT_END = ")";

	private EtcEnumStrUtil() {
	}

	/**
	 * 値を要素にします(例: "dbTool" → "(dbTool)", 2 → "(2)").
	 *
	 * @param value 値
	 * @return 要素
	 */
	public static String toElement(Object value) {
		return ELEMENT_START + value + ELEMENT_END;
	}

	/**
	 * 列挙値文字列が名前の要素を含むかを返します.
	 *
	 * @param enumStr 列挙値文字列(null 可)
	 * @param name 名前
	 * @return 含む場合は true
	 */
	public static boolean contains(String enumStr, String name) {
		return enumStr != null && enumStr.contains(toElement(name));
	}
}
