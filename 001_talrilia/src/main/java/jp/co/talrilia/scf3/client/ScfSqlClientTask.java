/*
 * Client-side base for list loading. sendRequest sends the request through the agent, keeps the
 * returned handle id and fetches the header when columns are missing. getNextRecord pulls rows for
 * that handle and sets eod, and cancel sets the flag and asks the server to cancel. The agent and
 * request must be set first, and init resets the state for reuse.
 */
package jp.co.talrilia.scf3.client;

import java.util.List;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf3.stub.ScfDatabaseStub;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * 一覧の要求をサーバーへ送り、結果のハンドル("hId")から行を読むクライアント側のタスクの基底。
 */
public abstract class ScfSqlClientTask extends TskAbstractCallable<Object> {

	/** 1回に読む行数 */
	public static final int FETCH_SIZE = 100;

	/** サーバーを呼ぶエージェント */
	protected RmiLocalAgent localAgent;

	/** 一覧の要求 */
	protected RmiRequest rmiReq;

	/** 結果のハンドル */
	protected volatile String handleId;

	/** 最後の行まで読んだら true */
	protected volatile boolean eod;

	/** 中断したら true */
	protected volatile boolean canceled;

	public void setLocalAgent(RmiLocalAgent localAgent) {
		this.localAgent = localAgent;
	}

	public void setRequest(RmiRequest rmiReq) {
		this.rmiReq = rmiReq;
	}

	/**
	 * 次の読込のために状態を戻す。
	 */
	public void init() throws Exception {
		handleId = null;
		eod = false;
		canceled = false;
	}

	/**
	 * 要求を送る。結果がハンドルだけ(非同期の検索)なら列が揃うまで待ち、その応答を返す。
	 */
	protected RmiRespons sendRequest() throws Exception {
		RmiRespons rmiRes = localAgent.invoke(rmiReq);
		// A null "hId" means the response carries a direct result rather than a handle.
		handleId = (String) rmiRes.getObject("hId");
		if (handleId != null && rmiRes.getObject("tableColumnList") == null) {
			rmiRes = ScfDatabaseStub.getInstance().getTableHeader(localAgent, handleId);
		}
		return rmiRes;
	}

	/**
	 * ハンドルの次の行を読む。最後まで読んだら eod が true になる。
	 */
	@SuppressWarnings("unchecked")
	protected List<List> getNextRecord(int count) throws Exception {
		RmiRespons rmiRes = ScfDatabaseStub.getInstance().getNextRecord(localAgent, handleId, count);
		// "eod" is read as a Number and compared with BcConstants.Existence.TRUE.value; a missing
		// "eod" throws NullPointerException on unboxing.
		eod = ((Number) rmiRes.getObject("eod")).intValue() == BcConstants.Existence.TRUE.value;
		return (List<List>) rmiRes.getObject("tb_rl");
	}

	/**
	 * 読込を中断する。サーバーの検索も中断する。
	 * @param source 中断を指示したもの
	 */
	public void cancel(Object source) throws Exception {
		canceled = true;
		// Before a handle id exists only the flag is set; ScfTableLoadTask checks the flag after
		// sendRequest returns or fails.
		if (handleId != null) {
			ScfDatabaseStub.getInstance().cancelQuery(localAgent, handleId);
		}
	}
}
