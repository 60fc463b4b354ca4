package jp.co.talrilia.module.xweb.common;

/**
 * 画面のパス. WCB の Method 列挙子が実装し、サーブレットパスから呼び出すクラスとメソッドを示す.
 */
public interface WbxPath {

	/**
	 * @return 呼び出すクラスの名前
	 */
	String getClassName();

	/**
	 * @return 呼び出すメソッドの名前
	 */
	String getMethodName();

	/**
	 * @return サーブレットパス（"/" で始まる、コンテキストからのパス）
	 */
	String getPath();
}
