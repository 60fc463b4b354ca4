/*
 * Keeps one eagerly created holder. Its volatile fields let every thread see the container and the
 * code manager once they are assigned. webContainer stays null until something sets it.
 */
package jp.co.talrilia.web.server;

/**
 * Web サーバが共有する資源（Web コンテナと呼び出しコードの管理）の置き場.
 */
public class WbsResourceHolder {

	private static final WbsResourceHolder instance = new WbsResourceHolder();

	/** Web コンテナ */
	public volatile WbsContainer webContainer;

	/** 呼び出しコードの管理 */
	public volatile WbxxCmcManager cmcManager = new WbxxCmcManager();

	private WbsResourceHolder() {
	}

	public static WbsResourceHolder getInstance() {
		return instance;
	}
}
