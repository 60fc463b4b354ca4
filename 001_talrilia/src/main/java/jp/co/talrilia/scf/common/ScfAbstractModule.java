/*
 * Base for modules, with no-op init and start hooks that subclasses override; the container
 * decides the call order.
 */
package jp.co.talrilia.scf.common;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * サーバーとクライアントのモジュールの基底。コンテナは登録順に init を、次に start を呼ぶ。
 */
public abstract class ScfAbstractModule extends BcLoggableObject {

	public void init() throws Exception {
	}

	public void start() throws Exception {
	}
}
