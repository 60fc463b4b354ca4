package jp.co.talrilia.base.io;

/**
 * 辞書ファイル (*.dat) 用のバイトフィルター.
 * <p>
 * 辞書の復号はこの版では提供しない。getNextByte は常に例外を投げるため、辞書を読む処理はここで止まる。
 */
public class BsStreamFilter {

	/**
	 * @param key キー (使わない)
	 */
	public BsStreamFilter(String key) {
	}

	/**
	 * 次のフィルターバイトを返す. 提供しないため常に UnsupportedOperationException.
	 */
	public byte getNextByte() {
		throw new UnsupportedOperationException("Decoding of the dictionary files is not provided.");
	}
}
