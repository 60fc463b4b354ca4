package jp.co.talrilia.rmi.common;

/**
 * RMOの公開メソッドを表す。RMOはこれを実装した enum Method を持ち、エージェントは名前でメソッドを呼ぶ。
 */
public interface RmiRemoteMethod {

	/**
	 * @return RMOのメソッド名
	 */
	String getMethodName();
}
