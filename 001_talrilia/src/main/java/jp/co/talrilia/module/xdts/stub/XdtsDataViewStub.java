/*
 * Builds, and does not send, the request that runs a query on one data source through
 * XdtsDataViewRMO.dataView. The caller passes the request to the table pane, which sends it when
 * it loads.
 */
package jp.co.talrilia.module.xdts.stub;

import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.rmo.XdtsDataViewRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * データビューのスタブ。XdtsDataViewRMO.dataView の要求を作る (HfxLoadableTablePane.doLoad に渡す)。
 */
public class XdtsDataViewStub extends ScfAbstractStub {

	private static final XdtsDataViewStub instance = new XdtsDataViewStub();

	private XdtsDataViewStub() {
	}

	public static XdtsDataViewStub getInstance() {
		return instance;
	}

	/**
	 * データソースでSQLを実行する要求。SELECT文は一覧、それ以外は実行してコミットし件数を返す。
	 */
	public RmiRequest dataView(long dataSourceId, String query) {
		XdtsProcessCondition processCondition = new XdtsProcessCondition();
		// Only the profile id is set; every other condition field keeps its default, and the long
		// is narrowed to int.
		processCondition.profileId = (int) dataSourceId;
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsDataViewRMO.class.getName());
		rmiReq.setMethodName(XdtsDataViewRMO.Method.dataView.getMethodName());
		// The condition must come before the query, since the RMO reads the items in this order.
		rmiReq.addData(processCondition);
		rmiReq.addData(query);
		return rmiReq;
	}
}
