/*
 * Contract for a server-held object that is looked up by string id and exposes its resources by
 * position.
 */
package jp.co.talrilia.scf.common;

/**
 * サーバー側で呼び出しをまたいで保持する資源の入れ物。クライアントは id で参照する。
 */
public interface ScfHandle {

	String getHandleId();

	ScfHandleResource getHandleResource(int index);
}
