/*
 * Server module base that adds a no-op end hook to the inherited init and start hooks.
 */
package jp.co.talrilia.scf.server;

import jp.co.talrilia.scf.common.ScfAbstractModule;

/**
 * サーバーモジュールの基底
 */
public abstract class ScfAbstractServerModule extends ScfAbstractModule implements ScfServerModule {

	@Override
	public void end() throws Exception {
	}
}
