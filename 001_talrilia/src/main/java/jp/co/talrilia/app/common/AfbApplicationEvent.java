package jp.co.talrilia.app.common;

import java.util.EventObject;

/**
 * アプリケーションの起動状況などを知らせるイベント.
 */
public class AfbApplicationEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/** イベントID. */
	public final int id;

	/** メッセージ. */
	public final String message;

	/**
	 * コンストラクタ.
	 *
	 * @param source 発生元
	 * @param id イベントID
	 * @param message メッセージ
	 */
	public AfbApplicationEvent(Object source, int id, String message) {
		super(source);
		this.id = id;
		this.message = message;
	}
}
