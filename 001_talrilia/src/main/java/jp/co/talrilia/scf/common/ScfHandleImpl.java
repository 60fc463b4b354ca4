/*
 * Handle with a random UUID id, an ordered list of resources and idle-timeout bookkeeping used by
 * ScfHandleManager. The manager calls touch on each lookup and isExpired before it adds a handle;
 * close closes the resources in insertion order.
 */
package jp.co.talrilia.scf.common;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ハンドルの実装。最後に参照されてから timeout ミリ秒を過ぎると ScfHandleManager が捨てる(0 以下なら捨てない)。
 */
public class ScfHandleImpl implements ScfHandle {

	private final String handleId = UUID.randomUUID().toString();
	private Object owner;
	private long timeout;
	private long lastAccessTime = System.currentTimeMillis();
	private final List<ScfHandleResource> resourceList = new ArrayList<ScfHandleResource>();

	@Override
	public String getHandleId() {
		return handleId;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}


	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void addHandleResource(ScfHandleResource handleResource) {
		resourceList.add(handleResource);
	}

	@Override
	public ScfHandleResource getHandleResource(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return resourceList.get(index);
	}

	void touch() {
		lastAccessTime = System.currentTimeMillis();
	}

	boolean isExpired(long now) {
		// Example: timeout 60000, last access 1000, now 62000 gives 61000 > 60000, so the handle
		// is expired; a timeout of 0 never expires.
		return timeout > 0 && now - lastAccessTime > timeout;
	}

	/** 資源を閉じる（サブクラスが自分の後始末を足す） */
	public void close() throws Exception {
		// An exception from one resource ends the loop and propagates to the caller.
		for (ScfHandleResource resource : resourceList) {
			resource.close();
		}
	}
}
