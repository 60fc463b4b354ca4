/*
 * Client-side calls for user records: each method names the XsysGeneralRMO class and method in an
 * RmiRequest, adds its one argument as data, sends it through the client container's agent and
 * casts the returned data to XsysUser.
 */
package jp.co.talrilia.module.xsys.stub;

import jp.co.talrilia.module.xsys.model.XsysUser;
import jp.co.talrilia.module.xsys.rmo.XsysGeneralRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * 利用者のスタブ (XsysGeneralRMO を呼ぶ)
 */
public class XsysUserStub extends ScfAbstractStub {

	/**
	 * Eagerly created single instance; the private constructor keeps other instances from being
	 * made.
	 */
	private static final XsysUserStub instance = new XsysUserStub();

	private XsysUserStub() {
	}

	public static XsysUserStub getInstance() {
		return instance;
	}

	/**
	 * @return 保存した利用者 (新規ならIDが付く)
	 */
	public XsysUser putUser(XsysUser user) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysGeneralRMO.class.getName());
		rmiReq.setMethodName(XsysGeneralRMO.Method.putUser.getMethodName());
		rmiReq.addData(user);
		return (XsysUser) ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
	}

	/**
	 * @return その ID の利用者。無ければ null
	 */
	public XsysUser getUser(int userId) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsysGeneralRMO.class.getName());
		rmiReq.setMethodName(XsysGeneralRMO.Method.getUser.getMethodName());
		// The int id is boxed to Integer when it is added as request data.
		rmiReq.addData(userId);
		return (XsysUser) ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
	}
}
