/*
 * Client side for extraction conditions, a singleton that turns each call into a request for
 * XdtsExtractionConditionRMO. Every public method goes through invoke, which sends the arguments
 * in order through the shared client agent and casts the response data. createByTable also fills
 * in a default name on the result.
 */
package jp.co.talrilia.module.xdts.stub;

import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.rmo.XdtsExtractionConditionRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * 抽出条件のスタブ (XdtsExtractionConditionRMO を呼ぶ)
 */
public class XdtsExtractionConditionStub extends ScfAbstractStub {

	private static final XdtsExtractionConditionStub instance = new XdtsExtractionConditionStub();

	private XdtsExtractionConditionStub() {
	}

	public static XdtsExtractionConditionStub getInstance() {
		return instance;
	}

	/**
	 * テーブルの全列を検索する抽出条件を作る (保存はしない)。
	 * @return 結果。エラーが無ければ userObject が抽出条件
	 */
	public BcResult createByTable(long dataSourceId, String tableName) throws Exception {
		// The table name is joined into the query text as given, and the id is narrowed to int
		// before sending.
		BcResult result = (BcResult) invoke(XdtsExtractionConditionRMO.Method.createExtractionCondition, (int) dataSourceId,
				"SELECT * FROM " + tableName).getData();
		// The name is set only when the server reports no error, since on error the user object is
		// not an extraction condition.
		if (!result.hasError()) {
			((XdtsExtractionCondition) result.getUserObject()).name = tableName;
		}
		return result;
	}

	/** @return 保存した抽出条件 (名前の無いときは付けた名前) */
	public XdtsExtractionCondition putEntity(XdtsExtractionCondition extractionCondition) throws Exception {
		return (XdtsExtractionCondition) invoke(XdtsExtractionConditionRMO.Method.putEntity, extractionCondition).getData();
	}

	/** @return 削除した行数 */
	public int deleteEntity(Collection<Integer> entityIdCollection) throws Exception {
		return (Integer) invoke(XdtsExtractionConditionRMO.Method.deleteEntity, entityIdCollection).getData();
	}

	/** @return プロファイルの抽出条件 */
	@SuppressWarnings("unchecked")
	public List<XdtsExtractionCondition> getList(int profileId) throws Exception {
		return (List<XdtsExtractionCondition>) invoke(XdtsExtractionConditionRMO.Method.getList, profileId).getData();
	}

	/**
	 * 抽出条件を別のプロファイルへ写す (同じ名前があれば名前に番号を付ける)。
	 * @return 写した抽出条件
	 */
	@SuppressWarnings("unchecked")
	public List<XdtsExtractionCondition> copyExtractionCondition(int profileId, Collection<Integer> idCollection, String group) throws Exception {
		// Three items are sent in this order: the target profile, the condition ids, and the
		// group.
		return (List<XdtsExtractionCondition>) invoke(XdtsExtractionConditionRMO.Method.copyExtractionCondition, profileId, idCollection, group).getData();
	}

	private RmiRespons invoke(XdtsExtractionConditionRMO.Method method, Object... dataArray) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsExtractionConditionRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		// Each argument becomes one request item in order, and the RMO reads them in the same
		// order.
		for (Object data : dataArray) {
			rmiReq.addData(data);
		}
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
