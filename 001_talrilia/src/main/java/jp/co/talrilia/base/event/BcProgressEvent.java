package jp.co.talrilia.base.event;

/**
 * 処理の進行 (完了) を知らせるイベント. 発生元は処理した対象.
 */
public class BcProgressEvent extends BcEvent {

	public BcProgressEvent(Object source) {
		super(source);
	}
}
