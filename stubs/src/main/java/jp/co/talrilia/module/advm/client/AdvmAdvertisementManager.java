package jp.co.talrilia.module.advm.client;

import jp.co.talrilia.base.thread.BcMonitor;

/**
 * STAND-IN for the advertisement service client (an ad service is not rebuilt). Its check always refuses, so the
 * trial limits stay in force.
 */
public class AdvmAdvertisementManager {

	private AdvmAdvertisementTask advertisementTask;

	public void setAdvertisementTask(AdvmAdvertisementTask advertisementTask) {
		this.advertisementTask = advertisementTask;
	}

	/**
	 * Refuses: there is no advertisement service to confirm with.
	 */
	public void checkBootConfig(BcMonitor monitor) throws Exception {
		throw new Exception("advertisement check refused: no advertisement service (stand-in)");
	}
}
