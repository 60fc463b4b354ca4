/*
 * Builds the default name-detection condition: Japanese on, English off, and fileOpen set only
 * when the call is for the desktop.
 */
package jp.co.talrilia.module.nufd.common;

/**
 * 人名検出の定数.
 */
public final class NufdConstants {

	private NufdConstants() {
	}

	/**
	 * 既定の条件: 日本語を検出する. 結果ファイルはデスクトップからの実行なら開く.
	 */
	public static NufdCondition createCondition(boolean forDesktop) {
		NufdCondition condition = new NufdCondition();
		condition.jp = true;
		condition.en = false;
		condition.fileOpen = forDesktop;
		return condition;
	}
}
