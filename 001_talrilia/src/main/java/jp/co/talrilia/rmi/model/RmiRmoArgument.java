/*
 * Per-call context an RMO method receives: request, response, the calling agent, and database
 * sessions from the "main" factory. Sessions opened through it are finished together by end, which
 * the agent calls once after the method returns or throws.
 */
package jp.co.talrilia.rmi.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;

/**
 * RMOのメソッドに渡す引数。要求、応答、呼び出したエージェント、およびプログラムのデータベース "main" のセッションを持つ。
 */
public class RmiRmoArgument {

	/** プログラム自身のデータベースのセッションファクトリ名 */
	public static final String DATASOURCE_main = "main";

	private final RmiRequest request;
	private final RmiRespons respons;
	private final Object agent;
	/** getDtsSession で開いたセッション。呼び出しの終わりにエージェントがコミットまたはロールバックする */
	private DtsSession dtsSession;
	/** createDtsSession で開いたセッション。結果のハンドルやタスクに渡るので閉じない */
	private final List<DtsSession> createdSessionList = new ArrayList<DtsSession>();

	public RmiRmoArgument(RmiRequest request, RmiRespons respons, Object agent) {
		this.request = request;
		this.respons = respons;
		this.agent = agent;
	}

	public RmiRequest getRequest() {
		return request;
	}

	public RmiRespons getRespons() {
		return respons;
	}

	public Object getAgent() {
		return agent;
	}

	public DtsSessionFactory getSessionFactory() throws Exception {
		return DtsSessionFactoryManegaer.getInstance().getSessionFactory(DATASOURCE_main);
	}

	/**
	 * この呼び出しのセッションを返す。初回に開く。
	 * @param owner セッションの所有者
	 */
	public DtsSession getDtsSession(Object owner) throws Exception {
		// The session is opened on the first call; later calls return the same one whatever owner
		// they pass, so only the first owner counts.
		if (dtsSession == null) {
			dtsSession = getSessionFactory().createSession(owner);
		}
		return dtsSession;
	}

	/**
	 * 新しいセッションを開く。所有者はエージェント。
	 */
	public DtsSession createDtsSession() throws Exception {
		// Each call opens and records another session owned by the agent; end commits or rolls it
		// back.
		DtsSession session = getSessionFactory().createSession(agent);
		createdSessionList.add(session);
		return session;
	}

	/**
	 * 呼び出しの終わりの処理。正常終了ならコミット、例外ならロールバックする。
	 * 応答がハンドル("hId")を返すときは、そのハンドルが結果を読み続けるのでセッションを閉じない。
	 */
	public void end(boolean normal) throws Exception {
		// The copy puts the created sessions first and the shared session last, so each gets
		// commit or rollback in that order.
		List<DtsSession> list = new ArrayList<DtsSession>(createdSessionList);
		if (dtsSession != null) {
			list.add(dtsSession);
		}
		Exception error = null;
		for (DtsSession session : list) {
			try {
				if (normal) {
					session.commit();
				} else {
					session.rollback();
				}
			} catch (Exception e) {
				// A failure does not stop the remaining sessions; only the first exception is kept
				// and thrown at the end.
				if (error == null) {
					error = e;
				}
			}
		}
		// The shared session is destroyed after a failure, after any commit or rollback error, or
		// when the response has no "hId" entry; it stays open only after a clean success that
		// returns a handle.
		if (dtsSession != null && (!normal || error != null || respons.getObject("hId") == null)) {
			dtsSession.desturuct();
		}
		// The first error is thrown only after the shared session's cleanup has run.
		if (error != null) {
			throw error;
		}
	}
}
