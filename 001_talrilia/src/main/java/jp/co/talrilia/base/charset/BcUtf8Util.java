package jp.co.talrilia.base.charset;

import java.io.IOException;
import java.io.InputStream;

/**
 * UTF-8 のユーティリティ.
 */
public final class BcUtf8Util {

	private BcUtf8Util() {
	}

	/**
	 * ストリームの先頭が UTF-8 の BOM(EF BB BF)なら読み飛ばし, そうでなければ位置を戻します.
	 * mark をサポートしないストリームは読み進めずにそのまま返ります.
	 */
	public static void skipBom(InputStream is) throws IOException {
		if (!is.markSupported()) {
			return;
		}
		is.mark(3);
		if (is.read() == 0xEF && is.read() == 0xBB && is.read() == 0xBF) {
			return;
		}
		is.reset();
	}
}
