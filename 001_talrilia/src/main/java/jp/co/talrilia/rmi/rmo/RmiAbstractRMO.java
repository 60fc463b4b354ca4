package jp.co.talrilia.rmi.rmo;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * RMO(サーバー側で名前で呼ばれるクラス)の基底。公開メソッドは RmiRmoArgument を1つ受け取る。
 */
public abstract class RmiAbstractRMO extends BcLoggableObject {

	/** true ならエージェントはインスタンスを RmiObjectPoolManager に置いて使い回す */
	public boolean objectPoolEnabled = false;

}
