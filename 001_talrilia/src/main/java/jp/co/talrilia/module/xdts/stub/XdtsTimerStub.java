/*
 * Client stub that sends a timer to XdtsTimerRMO's putTimer method through the client container's
 * agent and returns the saved timer from the response data. It builds the request inline instead
 * of through an invoke helper.
 */
package jp.co.talrilia.module.xdts.stub;

import jp.co.talrilia.module.xdts.model.XdtsTimer;
import jp.co.talrilia.module.xdts.rmo.XdtsTimerRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * タイマーのスタブ (XdtsTimerRMO を呼ぶ)
 */
public class XdtsTimerStub extends ScfAbstractStub {

	private static final XdtsTimerStub instance = new XdtsTimerStub();

	private XdtsTimerStub() {
	}

	public static XdtsTimerStub getInstance() {
		return instance;
	}

	/**
	 * @return 保存したタイマー (新規ならIDが付く)
	 */
	public XdtsTimer putTimer(XdtsTimer timer) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsTimerRMO.class.getName());
		rmiReq.setMethodName(XdtsTimerRMO.Method.putTimer.getMethodName());
		rmiReq.addData(timer);
		return (XdtsTimer) ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
	}
}
