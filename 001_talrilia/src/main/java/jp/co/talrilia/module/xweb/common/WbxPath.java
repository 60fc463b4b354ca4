package jp.co.talrilia.module.xweb.common;

/**
 * 画面のパス. WCB の Method 列挙子が実装し、サーブレットパスから呼び出すクラスとメソッドを示す.
 */
public interface WbxPath {

	/**
	 * @return 呼び出すクラスの名前（既定は、この列挙を入れ子に持つ WCB のクラス）
	 */
	default String getClassName() {
		Class<?> clazz = this instanceof Enum ? ((Enum<?>) this).getDeclaringClass() : getClass();
		return clazz.getEnclosingClass().getName();
	}

	/**
	 * @return 呼び出すメソッドの名前
	 */
	String getMethodName();

	/**
	 * @return サーブレットパス（"/" で始まる、コンテキストからのパス）
	 */
	String getPath();
}
