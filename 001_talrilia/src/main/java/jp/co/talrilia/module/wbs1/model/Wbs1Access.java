package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

/**
 * サイトへの 1 回のアクセスの記録（アクセスログの 1 行）.
 */
public class Wbs1Access implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 時刻（ミリ秒） */
	public long accessTime;

	/** 相手のアドレス */
	public String remoteAddr;

	/** メソッド（GET, POST ...） */
	public String method;

	/** 要求の URI（クエリを含む） */
	public String requestUri;

	/** User-Agent */
	public String userAgent;

	/** Referer */
	public String referer;
}
