package jp.co.talrilia.base.util;

/**
 * 文字列を決まった書式に整える書式化です(検索条件をカラムの書式に合わせる等).
 */
public interface BcTextFormatter {

	/**
	 * 文字列を書式化します.
	 *
	 * @param text 文字列. null は null のまま返します
	 * @return 書式化した文字列
	 */
	String format(String text) throws Exception;
}
