/*
 * A singleton that returns the agent it is given unchanged and ignores isLocal, so callers get the
 * same agent whether or not they request a local one.
 */
package jp.co.talrilia.scf4.client;

import jp.co.talrilia.rmi.client.RmiLocalAgent;

/**
 * スタンドアロン(サーバー側が同じJVM)で使うエージェントを返す。
 */
public class ScfStandAloneHelper {

	private static final class SingletonHolder {
		private static final ScfStandAloneHelper instance = new ScfStandAloneHelper();
	}

	private ScfStandAloneHelper() {
	}

	public static ScfStandAloneHelper getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * サーバー側は同じJVMにしかないので、isLocal によらずそのエージェントを返す。
	 */
	public RmiLocalAgent getLocalAgent(RmiLocalAgent agent, boolean isLocal) {
		return agent;
	}
}
