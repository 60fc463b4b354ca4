/*
 * Callback for one event type; any Exception it throws is passed on unchanged by
 * BcEventHandlerList.fireEvent.
 */
package jp.co.talrilia.base.event;

/**
 * イベントハンドラー.
 */
public interface BcEventHandler<E extends BcEvent> {

	void handle(E ev) throws Exception;
}
