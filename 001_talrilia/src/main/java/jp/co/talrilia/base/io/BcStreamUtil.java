/*
 * Reads streams fully into byte arrays or strings and copies input to output in fixed-size chunks,
 * with variants that either leave the streams open or close them.
 */
package jp.co.talrilia.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * ストリームユーティリティ.
 */
public class BcStreamUtil {

	/** transmit のバッファサイズに 0 以下が渡されたときの大きさ. */
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * 最後まで読む. ストリームは閉じない.
	 */
	public static byte[] read(InputStream is) throws IOException {
		// The caller keeps ownership of the stream and must close it.
		return is.readAllBytes();
	}

	/**
	 * 最後まで読んでストリームを閉じる.
	 */
	public static byte[] readWithClose(InputStream is) throws IOException {
		// try-with-resources closes the stream even when reading throws.
		try (InputStream in = is) {
			return in.readAllBytes();
		}
	}

	/**
	 * 最後まで読んで文字列にし、ストリームを閉じる.
	 */
	public static String readAsString(InputStream is, Charset charset) throws IOException {
		return new String(readWithClose(is), charset);
	}

	/**
	 * 入力を出力へ最後まで写す. ストリームは閉じない.
	 *
	 * @param bufferSize バッファサイズ (0 以下なら既定の大きさ)
	 */
	public static void transmit(InputStream is, OutputStream os, int bufferSize) throws IOException {
		// A non-positive size falls back to 8192 bytes, so 0 or -1 never allocates an empty
		// buffer.
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
		int length;
		while ((length = is.read(buffer)) != -1) {
			os.write(buffer, 0, length);
		}
		os.flush();
	}

	/**
	 * 入力を出力へ最後まで写す.
	 *
	 * @param close true なら終了後 (失敗時も) に両方のストリームを閉じる
	 * @param bufferSize バッファサイズ (0 以下なら既定の大きさ)
	 */
	public static void transmit(InputStream is, OutputStream os, boolean close, int bufferSize) throws IOException {
		if (!close) {
			transmit(is, os, bufferSize);
			return;
		}
		// Resources close in reverse order, output first, and both are closed even if copying
		// throws.
		try (InputStream in = is; OutputStream out = os) {
			transmit(in, out, bufferSize);
		}
	}
}
