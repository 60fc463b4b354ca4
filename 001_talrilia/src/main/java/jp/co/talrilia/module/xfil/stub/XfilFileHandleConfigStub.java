/*
 * Client-side stub that sends get, put and delete calls for file-handle settings to
 * XfilFileHandlerConfigRMO. Each public method goes through invoke, which wraps the remote method
 * name and one argument in a request, sends it with the client agent and hands back the response,
 * whose data the method returns, cast for put and delete.
 */
package jp.co.talrilia.module.xfil.stub;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.rmo.XfilFileHandlerConfigRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * ファイルハンドル設定のスタブ (XfilFileHandlerConfigRMO を呼ぶ)
 */
public class XfilFileHandleConfigStub extends ScfAbstractStub {

	private static final XfilFileHandleConfigStub instance = new XfilFileHandleConfigStub();

	private XfilFileHandleConfigStub() {
	}

	public static XfilFileHandleConfigStub getInstance() {
		return instance;
	}

	/** @return ID の設定 (XfilFileHandleConfig、無ければ null) */
	public Object get(long id) throws Exception {
		// The data comes back as an untyped Object; callers cast it.
		return invoke(XfilFileHandlerConfigRMO.Method.get, id).getData();
	}

	/** 保存する (新規なら ID が付く) @return 保存した設定 */
	public XfilFileHandleConfig put(XfilFileHandleConfig fileHandleConfig) throws Exception {
		return (XfilFileHandleConfig) invoke(XfilFileHandlerConfigRMO.Method.put, fileHandleConfig).getData();
	}

	/** 削除する @return 結果 (無いときや使われているときはエラー) */
	public BcResult delete(long id) throws Exception {
		return (BcResult) invoke(XfilFileHandlerConfigRMO.Method.delete, id).getData();
	}

	private RmiRespons invoke(XfilFileHandlerConfigRMO.Method method, Object data) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		// The class name and method name tell the server which remote object and method to run.
		rmiReq.setClassName(XfilFileHandlerConfigRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		// The single argument is the only data item in the request.
		rmiReq.addData(data);
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
