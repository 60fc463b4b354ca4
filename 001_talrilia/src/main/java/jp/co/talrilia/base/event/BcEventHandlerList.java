/*
 * Holds handlers in registration order and calls each in turn when fireEvent is invoked, stopping
 * at the first handler that throws.
 */
package jp.co.talrilia.base.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * イベントハンドラーの一覧. fireEvent は登録順に各ハンドラーを呼ぶ.
 */
public class BcEventHandlerList {

	/** 通知中の追加・削除に耐えるよう CopyOnWriteArrayList を使う. */
	private final List<BcEventHandler<BcEvent>> eventHandlerList = new CopyOnWriteArrayList<BcEventHandler<BcEvent>>();

	public void addEventHandler(BcEventHandler<BcEvent> eventHandler) {
		eventHandlerList.add(eventHandler);
	}

	/**
	 * 登録されたハンドラーすべてにイベントを渡す. ハンドラーの例外はそのまま投げる (残りのハンドラーは呼ばない).
	 */
	public void fireEvent(BcEvent ev) throws Exception {
		// The iterator works on a snapshot taken here, so a handler added during this pass is
		// first called on the next fireEvent.
		for (BcEventHandler<BcEvent> eventHandler : eventHandlerList) {
			eventHandler.handle(ev);
		}
	}
}
