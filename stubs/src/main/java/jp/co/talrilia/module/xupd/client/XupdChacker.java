package jp.co.talrilia.module.xupd.client;

import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.base.thread.BcMonitor;

/**
 * STAND-IN for the update-check client (there is no update server). It finds no update, leaves the monitor
 * unlocked and answers the OK exit code.
 */
public class XupdChacker {

	public int check(BcMonitor monitor) throws Exception {
		return AfbConstants.ExitCode.OK.code;
	}
}
