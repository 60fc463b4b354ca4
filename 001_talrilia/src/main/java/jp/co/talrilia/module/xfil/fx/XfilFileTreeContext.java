/*
 * Carries one event handler list; XfilFileTreePane hands the same instance to its tree view and
 * explorer pane.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.event.BcEventHandlerList;
import jp.co.talrilia.base.log.BcLoggableObject;

public class XfilFileTreeContext extends BcLoggableObject {

	public enum EventType {
		selected
	}

	private BcEventHandlerList eventHandlerList;

	public XfilFileTreeContext() {
		super();
		eventHandlerList = new BcEventHandlerList();

	}

	public BcEventHandlerList getEventHandlerList() {
		return eventHandlerList;
	}

}
