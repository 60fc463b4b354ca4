/*
 * Holds the UTF-8 charset used for text sent between server and client.
 */
package jp.co.talrilia.rmi.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * RMI層の定数
 */
public class RmiConstants {

	/** サーバーとクライアントの間で送るテキストの文字セット */
	public static final Charset charset = StandardCharsets.UTF_8;

	private RmiConstants() {
	}
}
