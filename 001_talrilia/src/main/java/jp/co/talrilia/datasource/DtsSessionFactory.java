/*
 * Holds one named data source: its connection manager, a concurrent map of column display settings
 * keyed by lower-case "table.column", and a word dictionary for column display names.
 * createSession hands out lightweight sessions that all borrow from the one shared manager, and
 * close logs and closes every connection in that manager.
 */
package jp.co.talrilia.datasource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.DtsWordManagerImpl;

/**
 * 名前の付いたデータソース。接続マネージャーと、カラムの表示設定 (mmdFieldMap) と単語 (wordManager) を持ち、セッションを作る。
 */
public class DtsSessionFactory extends BcLoggableObject {

	/** データソース名 ("main" はプログラム自身のデータベース) */
	private final String name;
	/**
	 * Shared by every session of this factory, so its pool limits apply across all of them.
	 */
	private final DtsConnectionManager connectionManager;

	/** テーブル名.カラム名 (小文字) をキーにしたカラムの表示設定 */
	public Map<String, MmdField> mmdFieldMap = new ConcurrentHashMap<String, MmdField>();

	/** カラムの表示名の単語 */
	public DtsWordManager wordManager = new DtsWordManagerImpl();

	public DtsSessionFactory(String name, DtsConnectionManager connectionManager) {
		this.name = name;
		this.connectionManager = connectionManager;
	}

	public String getName() {
		return name;
	}

	public DtsConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * セッションを作る。
	 * @param owner セッションの持ち主 (接続の借り手として記録される)
	 */
	public DtsSession createSession(Object owner) throws Exception {
		// Opens no connection; the session borrows one only when first asked.
		return new DtsSession(this, owner);
	}

	/** すべての接続を閉じる */
	public void close() throws Exception {
		getLogger().info("close: name=" + name);
		connectionManager.close();
	}
}
