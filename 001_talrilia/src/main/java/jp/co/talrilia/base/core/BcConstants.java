/*
 * Holds the default charset for files and communication, UTF-8, and the Existence enum, which
 * stores present/absent flags as short values 1 and 0, with True sharing TRUE's value.
 */
package jp.co.talrilia.base.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 基本の定数.
 */
public final class BcConstants {

	/** ファイル・通信で使う既定の文字コード. */
	public static final Charset charset = StandardCharsets.UTF_8;

	/** 有無(真偽)を数値で持つ項目の値: 有り=1, 無し=0. */
	public enum Existence {
		TRUE((short) 1),
		FALSE((short) 0),
		/** TRUE の別名(同じ値). */
		True((short) 1);

		public final short value;

		private Existence(short value) {
			this.value = value;
		}
	}

	private BcConstants() {
	}
}
