package jp.co.talrilia.rmi.common;

import java.io.Serializable;

/**
 * 呼び出し先のメソッドを指すコンテキスト（クラス名とメソッド名、およびその呼び出しコード）.
 * <p>
 * Web では、サーブレットパスからこのコンテキストを引き、className のインスタンスの methodName を呼び出す。
 */
public class RmiMethodContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 呼び出しコード（URL のパラメータなどで、このメソッドを指す短い名前） */
	public String id;

	/** 呼び出し先のクラス名 */
	public String className;

	/** 呼び出し先のメソッド名 */
	public String methodName;

	@Override
	public String toString() {
		return "id=" + id + " className=" + className + " methodName=" + methodName;
	}
}
