/*
 * Builds div components whose class attribute is made from the given objects through
 * BcStringUtil.toSsv.
 */
package jp.co.talrilia.html.component;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;

/**
 * 画面部品のユーティリティ
 */
public final class WhcUtil {

	/**
	 * Only static methods, so no instance is made.
	 */
	private WhcUtil() {
	}

	/** クラスを並べた div を作る。要素は toString でクラス名にする。 */
	public static WhcDiv createDiv(Object... classNames) {
		WhcDiv div = new WhcDiv();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// The objects are passed as they are, so enum constants whose toString gives a class name
		// can be used directly.
		globalAttribute.clazz = BcStringUtil.toSsv(classNames);
		div.setGlobalAttribute(globalAttribute);
		return div;
	}
}
