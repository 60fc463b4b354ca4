/*
 * Client-side stub for data-source profiles: each call builds an RmiRequest naming XdtsProfileRMO
 * and one of its methods, sends it through the agent held by ScfClientContainer, and casts the
 * response data back to profile types. One instance is created when the class loads and is reached
 * through getInstance. Every remote call goes through the private invoke helper, so the class name
 * and method name set there are what the server side dispatches on.
 */
package jp.co.talrilia.module.xdts.stub;

import java.util.List;

import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.rmo.XdtsProfileRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * データソースのプロファイルのスタブ (XdtsProfileRMO を呼ぶ)
 */
public class XdtsProfileStub extends ScfAbstractStub {

	/**
	 * Eagerly built singleton; the private constructor below stops other instances from being
	 * made.
	 */
	private static final XdtsProfileStub instance = new XdtsProfileStub();

	private XdtsProfileStub() {
	}

	public static XdtsProfileStub getInstance() {
		return instance;
	}

	/** @return 全プロファイル (グループ、名前の順) */
	@SuppressWarnings("unchecked")
	public List<XdtsProfile> getProfileList() throws Exception {
		// Passing null sends a request with no data at all, because invoke skips null arguments.
		return (List<XdtsProfile>) invoke(XdtsProfileRMO.Method.getProfileList, null).getData();
	}

	/** @return IDのプロファイル (無ければ例外) */
	public XdtsProfile getProfileById(long id) throws Exception {
		return (XdtsProfile) invoke(XdtsProfileRMO.Method.getProfileById, id).getData();
	}

	/** @return 削除したプロファイル (無かったときは null) */
	public XdtsProfile deleteProfile(int id) throws Exception {
		// The id here is boxed as an Integer, while getProfileById and connect send a Long.
		return (XdtsProfile) invoke(XdtsProfileRMO.Method.deleteProfile, id).getData();
	}

	/**
	 * 接続を確かめてから保存する (接続できなければ例外で、何も保存しない)
	 * @return 保存したプロファイル (製品IDと、新規ならIDが付く)
	 */
	public XdtsProfile putProfile(XdtsProfile profile) throws Exception {
		return (XdtsProfile) invoke(XdtsProfileRMO.Method.putProfile, profile).getData();
	}

	/**
	 * IDのプロファイルに接続し、その接続をサーバーに登録する (登録済みならそれを使う)
	 * @return 接続したプロファイル (製品と接続回数が更新される)
	 */
	public XdtsProfile connect(long id) throws Exception {
		return (XdtsProfile) invoke(XdtsProfileRMO.Method.connect, id).getData();
	}

	/** RMOのメソッドを呼ぶ。data が null でなければ要求に積む */
	private RmiRespons invoke(XdtsProfileRMO.Method method, Object data) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsProfileRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		// A null argument is left off the request entirely rather than added as a null entry.
		if (data != null) {
			rmiReq.addData(data);
		}
		// The response comes back as is; each public method picks its own result out of getData.
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
