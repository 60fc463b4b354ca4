/*
 * Carries the object that raised an event, fixed at construction, plus a mutable userObject that
 * the sender or handlers may attach.
 */
package jp.co.talrilia.base.event;

/**
 * イベント. 発生元と、任意の付加情報 (userObject) を持つ.
 */
public class BcEvent {

	private final Object source;

	private Object userObject;

	public BcEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
