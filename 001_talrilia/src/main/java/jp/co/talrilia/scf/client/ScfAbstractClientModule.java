package jp.co.talrilia.scf.client;

import jp.co.talrilia.scf.common.ScfAbstractModule;

/**
 * クライアントモジュールの基底
 */
public abstract class ScfAbstractClientModule extends ScfAbstractModule {
}
