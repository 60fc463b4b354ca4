/*
 * Resource attached to a handle; close does nothing by default, so implementations override it
 * only when they need cleanup.
 */
package jp.co.talrilia.scf.common;

/**
 * ハンドルが持つ資源(結果セット、テーブルモデルなど)。ハンドルを捨てるときに close が呼ばれる。
 */
public interface ScfHandleResource {

	default void close() throws Exception {
	}
}
