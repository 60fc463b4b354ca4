/*
 * Process-wide holder of the client's RmiLocalAgent, created lazily through a nested holder class.
 * The agent is null until setAgent is called, and getAgent returns whatever was set last.
 */
package jp.co.talrilia.scf.client;

import jp.co.talrilia.rmi.client.RmiLocalAgent;

/**
 * クライアント側のコンテナ。サーバーを呼ぶエージェントを持つ。
 */
public class ScfClientContainer {

	private static final class SingletonHolder {
		private static final ScfClientContainer instance = new ScfClientContainer();
	}

	private RmiLocalAgent agent;

	private ScfClientContainer() {
	}

	public static ScfClientContainer getInstance() {
		return SingletonHolder.instance;
	}

	public RmiLocalAgent getAgent() {
		return agent;
	}

	public void setAgent(RmiLocalAgent agent) {
		this.agent = agent;
	}
}
