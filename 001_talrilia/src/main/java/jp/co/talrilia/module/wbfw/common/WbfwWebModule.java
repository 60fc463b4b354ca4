package jp.co.talrilia.module.wbfw.common;

/**
 * Web の機能を持つサーバモジュール. Web の設定（XwebWebSetup）のときに setupWebModule が呼ばれる.
 */
public interface WbfwWebModule {

	/**
	 * Web の機能を準備する.
	 *
	 * @throws Exception 例外
	 */
	void setupWebModule() throws Exception;
}
