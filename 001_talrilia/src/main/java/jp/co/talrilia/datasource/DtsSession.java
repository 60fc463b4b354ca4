/*
 * Wraps one borrower's use of a data source. The connection is borrowed on the first getConnection
 * and reused for every later call; commit and rollback act only once it is borrowed; desturuct or
 * close hands it back through SqlConnection.close(). The synchronized methods keep borrowing once
 * and returning once consistent when one session is shared between threads.
 */
package jp.co.talrilia.datasource;

import java.util.Locale;

import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * データソースのセッション。最初に getConnection() を呼んだときにプールから接続を借り、
 * commit() / rollback() で確定・取り消しし、desturuct() (close()) で接続を返す。
 */
public class DtsSession implements AutoCloseable {

	private final DtsSessionFactory sessionFactory;
	/** 借り手 */
	private final Object owner;
	/** 表示名などに使うロケール */
	private final Locale locale = Locale.getDefault();
	/** 借りている接続 */
	private SqlConnection sqlConnection;

	/**
	 * Package-private: sessions are created through DtsSessionFactory.createSession.
	 */
	DtsSession(DtsSessionFactory sessionFactory, Object owner) {
		this.sessionFactory = sessionFactory;
		this.owner = owner;
	}

	public DtsSessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public Locale getLocale() {
		return locale;
	}

	/** 接続先の製品の SqlContext */
	public SqlContext getSqlContext() throws Exception {
		// Goes through the connection manager, which may borrow and return a separate connection
		// to detect the product; this session's connection is not used.
		return sessionFactory.getConnectionManager().getSqlContext(owner);
	}

	/** このセッションの接続 (自動コミットはオフ)。初回にプールから借りる */
	public synchronized SqlConnection getConnection() throws Exception {
		if (sqlConnection == null) {
			sqlConnection = sessionFactory.getConnectionManager().getConnection(owner);
		}
		return sqlConnection;
	}

	/** 確定する (接続を借りていなければ何もしない) */
	public synchronized void commit() throws Exception {
		if (sqlConnection != null) {
			sqlConnection.commit();
		}
	}

	/** 取り消す (接続を借りていなければ何もしない) */
	public synchronized void rollback() throws Exception {
		if (sqlConnection != null) {
			sqlConnection.rollback();
		}
	}

	/** 接続をプールへ返す。確定していない更新は取り消される。再び getConnection() を呼べば新しく借りる */
	public synchronized void desturuct() throws Exception {
		if (sqlConnection != null) {
			// The field is cleared before close, so even a failing close leaves the session ready
			// to borrow anew.
			SqlConnection conn = sqlConnection;
			sqlConnection = null;
			conn.close();
		}
	}

	@Override
	public void close() throws Exception {
		desturuct();
	}
}
