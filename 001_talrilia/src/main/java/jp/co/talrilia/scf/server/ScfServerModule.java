package jp.co.talrilia.scf.server;

/**
 * サーバーモジュール。init の後に start、終了時に end が呼ばれる。
 */
public interface ScfServerModule {

	void init() throws Exception;

	void start() throws Exception;

	void end() throws Exception;
}
