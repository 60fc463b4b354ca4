/*
 * Builds remote-call requests aimed at ScfDatabaseRMO and either returns them unsent (both
 * generalList overloads) or sends them at once through the RmiLocalAgent the caller passes in
 * (column header, next rows, cancel). Every request starts from createRequest, which sets the
 * target class and method name, and then receives its arguments with addData in a fixed order. A
 * handle id returned by the server links getTableHeader, getNextRecord and cancelQuery to one
 * search.
 */
package jp.co.talrilia.scf3.stub;

import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.stub.ScfAbstractStub;
import jp.co.talrilia.scf3.rmo.ScfDatabaseRMO;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * ScfDatabaseRMO (汎用の一覧とハンドルの読込) を呼ぶスタブ。
 */
public class ScfDatabaseStub extends ScfAbstractStub {

	/**
	 * The JVM initializes this holder class only on the first getInstance call, so the single stub
	 * is created lazily and exactly once.
	 */
	private static final class SingletonHolder {
		private static final ScfDatabaseStub instance = new ScfDatabaseStub();
	}

	private ScfDatabaseStub() {
	}

	public static ScfDatabaseStub getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * データソースで検索する一覧の要求を作る。
	 */
	public RmiRequest generalList(String datasourceName, SqlSelectQuery selectQuery) {
		return createGeneralListRequest(datasourceName, selectQuery);
	}

	/**
	 * データソースで SQL を実行する一覧の要求を作る。
	 */
	public RmiRequest generalList(String datasourceName, String query) {
		return createGeneralListRequest(datasourceName, query);
	}

	/**
	 * sqlObj is the SqlSelectQuery or the SQL string from the public overloads, so every list
	 * request carries the data source name first and the query second.
	 */
	private RmiRequest createGeneralListRequest(String datasourceName, Object sqlObj) {
		RmiRequest rmiReq = createRequest(ScfDatabaseRMO.METHOD_generalList);
		rmiReq.addData(datasourceName);
		rmiReq.addData(sqlObj);
		return rmiReq;
	}

	/**
	 * ハンドルの列を得る(非同期の検索が終わるまで待つ)。
	 */
	public RmiRespons getTableHeader(RmiLocalAgent agent, String handleId) throws Exception {
		RmiRequest rmiReq = createRequest(ScfDatabaseRMO.METHOD_getTableHeader);
		rmiReq.addData(handleId);
		return agent.invoke(rmiReq);
	}

	/**
	 * ハンドルの次の行を最大 count 行得る。応答の "tb_rl" に行、"eod" に終わりかどうか。
	 */
	public RmiRespons getNextRecord(RmiLocalAgent agent, String handleId, int count) throws Exception {
		RmiRequest rmiReq = createRequest(ScfDatabaseRMO.METHOD_getNextRecord);
		rmiReq.addData(handleId);
		rmiReq.addData(count);
		return agent.invoke(rmiReq);
	}

	/**
	 * ハンドルの検索を中断する。
	 */
	public void cancelQuery(RmiLocalAgent agent, String handleId) throws Exception {
		RmiRequest rmiReq = createRequest(ScfDatabaseRMO.METHOD_cancelQuery);
		rmiReq.addData(handleId);
		// The response is discarded, and any exception from invoke reaches the caller.
		agent.invoke(rmiReq);
	}

	/**
	 * Each request from this stub names ScfDatabaseRMO as its class, so only the method name and
	 * the arguments differ.
	 */
	private RmiRequest createRequest(String methodName) {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(ScfDatabaseRMO.class.getName());
		rmiReq.setMethodName(methodName);
		return rmiReq;
	}
}
