package jp.co.talrilia.app.common;

/**
 * AfbApplicationEvent の受け手.
 */
public interface AfbApplicationEventHandler {

	/**
	 * イベントを処理します.
	 *
	 * @param ev イベント
	 * @throws Exception Exception
	 */
	void actionPerformed(AfbApplicationEvent ev) throws Exception;
}
