package jp.co.talrilia.datasource;

/**
 * データソースのセッションを使う処理の引数の基底。処理の終わりに desturuct() を呼ぶ。
 */
public class DtsSessionArgument {

	/** 処理の終わりの後始末。この基底が持つ資源は無い (派生クラスが参照を解放する) */
	public void desturuct() throws Exception {
	}
}
