/*
 * Client-side stub with one remote call: it sends an entity to XfilUriEntityRMO's getUriByPath and
 * returns the data carried by the response.
 */
package jp.co.talrilia.module.xfil.stub;

import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.rmo.XfilUriEntityRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * インデックスのファイルのエンティティのスタブ (XfilUriEntityRMO を呼ぶ)
 */
public class XfilUriEntityStub extends ScfAbstractStub {

	private static final XfilUriEntityStub instance = new XfilUriEntityStub();

	private XfilUriEntityStub() {
	}

	public static XfilUriEntityStub getInstance() {
		return instance;
	}

	/** @return エンティティと同じパスで登録済みのエンティティ (XfilUriEntity、無ければ null) */
	public Object getUriByPath(XfilUriEntity uriEntity) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XfilUriEntityRMO.class.getName());
		rmiReq.setMethodName(XfilUriEntityRMO.Method.getUriByPath.getMethodName());
		rmiReq.addData(uriEntity);
		// The agent sends the request and the response data is returned uncast.
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq).getData();
	}
}
