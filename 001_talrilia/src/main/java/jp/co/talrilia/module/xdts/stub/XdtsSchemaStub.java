/*
 * Client-side stub for reading the schema of a connected data source through XdtsSchemaRMO. Each
 * method narrows the long data-source ids to int and passes them with any other arguments to the
 * varargs invoke helper, which adds them to one RmiRequest in order and sends it through the
 * client container's agent. One instance is created at class load and shared through getInstance.
 */
package jp.co.talrilia.module.xdts.stub;

import java.util.List;

import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.rmo.XdtsSchemaRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * 接続したデータソースのスキーマのスタブ (XdtsSchemaRMO を呼ぶ)
 */
public class XdtsSchemaStub extends ScfAbstractStub {

	private static final XdtsSchemaStub instance = new XdtsSchemaStub();

	private XdtsSchemaStub() {
	}

	public static XdtsSchemaStub getInstance() {
		return instance;
	}

	/**
	 * 接続したデータソースのSQLコンテキストと単語マネージャ。
	 * @return 応答 (データはSQLコンテキスト、単語マネージャの順)
	 */
	public RmiRespons getSqlContext(long dataSourceId) throws Exception {
		// The whole response is returned, not just getData, because it carries two items in order.
		// The cast to int means the id must fit in an int.
		return invoke(XdtsSchemaRMO.Method.getSqlContext, (int) dataSourceId);
	}

	/** @return テーブルまたはビューの一覧 */
	@SuppressWarnings("unchecked")
	public List<XdtsSchemaObject> getSchemaObjectList(long dataSourceId, XdtsConstants.SchemaObjectType schemaObjectType) throws Exception {
		return (List<XdtsSchemaObject>) invoke(XdtsSchemaRMO.Method.getSchemaObjectList, (int) dataSourceId, schemaObjectType).getData();
	}

	/** @return 2つのデータソースのスキーマの違い (1行に1つ) */
	public BcTableModel compareSchemas(long dataSourceId1, long dataSourceId2) throws Exception {
		return (BcTableModel) invoke(XdtsSchemaRMO.Method.compareSchemas, (int) dataSourceId1, (int) dataSourceId2).getData();
	}

	private RmiRespons invoke(XdtsSchemaRMO.Method method, Object... dataArray) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsSchemaRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		// Arguments are added in call order, so their order must match the parameter order of the
		// server method.
		for (Object data : dataArray) {
			rmiReq.addData(data);
		}
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
