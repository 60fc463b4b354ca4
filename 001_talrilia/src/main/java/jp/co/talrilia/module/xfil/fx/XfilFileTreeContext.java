package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.event.BsEventHandlerList;
import jp.co.talrilia.base.log.BsLoggableObject;

/**
 * One instance is handed to the tree view and the explorer pane so both use the same handler list.
 */
public class XfilFileTreeContext extends BsLoggableObject {

	public enum EventType {
		selected
	}

	private BsEventHandlerList eventHandlerList;

	public XfilFileTreeContext() {
		super();
		eventHandlerList = new BsEventHandlerList();

	}

	public BsEventHandlerList getEventHandlerList() {
		return eventHandlerList;
	}

}
