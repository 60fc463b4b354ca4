/*
 * Client-side stub that asks the web server, through the SCF client agent, for its site context or
 * to stop its HTTP service. Each call builds an RmiRequest naming XsysWebServerRMO and one of its
 * Method constants, sends it through the shared agent, and casts the response data to the expected
 * type. Callers obtain the single instance from getInstance.
 */
package jp.co.talrilia.module.xdts.stub;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xsys.rmo.XsysWebServerRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * WEBサーバのスタブ
 * 
 */
public class XdtsHttpServerStub extends ScfAbstractStub {


	// -- Singleton --
	/**
	 * SingletonHolder
	 * 
	 */
	private static final class SingletonHolder {
		/**
		 * The holder idiom creates the instance on the first getInstance call, and JVM class
		 * initialization makes that creation thread-safe.
		 */
		private static final XdtsHttpServerStub instance = new XdtsHttpServerStub();
	}

	/**
	 * Singleton constructor
	 */
	private XdtsHttpServerStub() {
	}

	/**
	 * XdtsHttpServerStubのインスタンスを取得する
	 * 
	 * @return XdtsHttpServerStubのインスタンス
	 */
	public static XdtsHttpServerStub getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * WebサーバのサイトContext情報を取得する
	 * 
	 * @return WbsSiteContext
	 */
	public WbsSiteContext getSiteContext() throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysWebServerRMO.class.getName());
		// The method name is the enum constant's name(), so renaming the constant changes which
		// remote method is requested.
		rmiReq.setMethodName(XsysWebServerRMO.Method.getSiteContext.name());

		// Exceptions thrown by invoke propagate unchanged to the caller.
		RmiRespons rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);

		// The cast throws ClassCastException if the data is of another type; a null payload is
		// returned as null.
		return (WbsSiteContext) rmiRes.getData();
	}

	/**
	 * WebサーバにHttpサービスの停止リクエストを送る
	 * 
	 * @return BcResult 停止リクエストの結果
	 */
	public BcResult stop() throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysWebServerRMO.class.getName());
		rmiReq.setMethodName(XsysWebServerRMO.Method.stop.name());

		RmiRespons rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);

		// The result is cast to BcResult, so the remote stop method must return that type.
		return (BcResult) rmiRes.getData();
	}

}
