package jp.co.talrilia.session;

/**
 * BsSessionManager が管理するセッション. 期限切れで破棄されるときに close が呼ばれます.
 */
public class BsSessionImpl {

	/** セッションID. */
	private String id;

	/** 作成時刻(ミリ秒). */
	private long creationTime;

	/** 最終アクセス時刻(ミリ秒). */
	volatile long lastAccessedTime;

	/**
	 * セッションIDを返します.
	 *
	 * @return セッションID(BsSessionManager に追加するまでは null)
	 */
	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	/**
	 * 作成時刻を設定します.
	 *
	 * @param creationTime 作成時刻(ミリ秒)
	 */
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * セッションを破棄するときに保持している資源を解放します. 既定では何もしません.
	 *
	 * @throws Exception Exception
	 */
	public void close() throws Exception {
	}
}
