/*
 * Copies an input stream to an output stream chunk by chunk, passing each chunk through the
 * overridable read hook before writing it.
 */
package jp.co.talrilia.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 入力ストリームを出力ストリームへ写す. サブクラスは read を上書きして、読んだバイト列を変換できる.
 */
public class BsStreamTransmitter {

	private int bufferSize = 8192;

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * 入力を最後まで出力へ写す. ストリームは閉じない.
	 */
	public void transmit(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int length;
		while ((length = is.read(buffer)) != -1) {
			byte[] bytes = read(buffer, length);
			// Only the first length bytes of the returned array are written, so an override must
			// put its transformed bytes at the front and return at least length of them.
			os.write(bytes, 0, length);
		}
		os.flush();
	}

	/**
	 * 読んだバイト列を出力前に変換する. 先頭の length バイトだけが今回読んだデータ. 既定はそのまま返す.
	 */
	protected byte[] read(byte[] bytes, int length) {
		return bytes;
	}
}
