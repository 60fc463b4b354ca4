package jp.co.talrilia.base.net;

/**
 * ネットワーク関連.
 */
public class BsNetUtil {

	/**
	 * プロトコル (名前は URL のスキーム).
	 */
	public enum Protocol {
		http, https
	}
}
