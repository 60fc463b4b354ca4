package jp.co.talrilia.scf.stub;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * クライアント側でRMOの呼び出しをまとめるスタブの基底
 */
public abstract class ScfAbstractStub extends BcLoggableObject {
}
