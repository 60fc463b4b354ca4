/*
 * Client side for saved SQL, a singleton that turns each call into a request for XdtsCustomSqlRMO.
 * Every public method goes through invoke, which sends the arguments in order through the shared
 * client agent. It then casts the response data to the type the RMO returns.
 */
package jp.co.talrilia.module.xdts.stub;

import java.util.Collection;
import java.util.List;

import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.rmo.XdtsCustomSqlRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * 保存したSQLのスタブ (XdtsCustomSqlRMO を呼ぶ)
 */
public class XdtsCustomSqlStub extends ScfAbstractStub {

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final XdtsCustomSqlStub instance = new XdtsCustomSqlStub();

	private XdtsCustomSqlStub() {
	}

	public static XdtsCustomSqlStub getInstance() {
		return instance;
	}

	/** @return 保存したSQL (名前の無いときは付けた名前) */
	public XdtsCustomSql putEntity(XdtsCustomSql customSql) throws Exception {
		// Sends the whole entity and returns the server's copy, not the one passed in.
		return (XdtsCustomSql) invoke(XdtsCustomSqlRMO.Method.putEntity, customSql).getData();
	}

	/** @return 削除した行数 */
	public int deleteEntity(Collection<Integer> entityIdCollection) throws Exception {
		// Sends the data ids as one collection value, not as separate items.
		return (Integer) invoke(XdtsCustomSqlRMO.Method.deleteEntity, entityIdCollection).getData();
	}

	/** @return プロファイルのSQL */
	@SuppressWarnings("unchecked")
	public List<XdtsCustomSql> getCustomSqlList(int profileId) throws Exception {
		return (List<XdtsCustomSql>) invoke(XdtsCustomSqlRMO.Method.getCustomSqlList, profileId).getData();
	}

	/**
	 * SQLを別のプロファイルへ写す (同じ名前があれば名前に番号を付ける)。
	 * @return 写したSQL
	 */
	@SuppressWarnings("unchecked")
	public List<XdtsCustomSql> copyCustomSql(int profileId, Collection<Integer> customSqlIdCollection, String group) throws Exception {
		// Three items are sent in this order: the target profile, the ids, and the group.
		return (List<XdtsCustomSql>) invoke(XdtsCustomSqlRMO.Method.copyCustomSql, profileId, customSqlIdCollection, group).getData();
	}

	private RmiRespons invoke(XdtsCustomSqlRMO.Method method, Object... dataArray) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsCustomSqlRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		// Each argument becomes one request item in order, and the RMO reads them in the same
		// order.
		for (Object data : dataArray) {
			rmiReq.addData(data);
		}
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
