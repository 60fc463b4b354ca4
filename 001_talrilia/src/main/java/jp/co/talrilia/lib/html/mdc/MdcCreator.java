/*
 * Lazily built singleton that hands out MDC class strings. The holder class is loaded on the first
 * getInstance call, which creates the instance once, without locking.
 */
package jp.co.talrilia.lib.html.mdc;

import jp.co.talrilia.lib.html.mdc.MdcConstants.MdcClass;

/**
 * MDC のコード作成
 */
public final class MdcCreator {

	private static final class SingletonHolder {
		private static final MdcCreator instance = new MdcCreator();
	}

	public static MdcCreator getInstance() {
		return SingletonHolder.instance;
	}

	private MdcCreator() {
	}

	/** テキストフィールドの input に付けるクラス */
	public String text_field__input() {
		// Returns the same string as MdcClass.mdc_text_field__input.value.
		return MdcClass.mdc_text_field__input.value;
	}
}
