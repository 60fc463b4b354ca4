package jp.co.talrilia.base.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/**
 * テキストファイルの文字コードの判定です.
 */
public final class BcEncoder {

	private BcEncoder() {
	}

	/**
	 * ファイルの内容から文字コードを判定し、Java の文字セット名を返します.
	 * <ol>
	 * <li>BOM があれば UTF-8、UTF-16BE、UTF-16LE</li>
	 * <li>ESC を含み 0x80 以上のバイトが無ければ ISO-2022-JP</li>
	 * <li>UTF-8 として正しく読めれば UTF-8(ASCII だけのファイル、空のファイルを含む)</li>
	 * <li>EUC-JP として正しく読めれば EUC-JP</li>
	 * <li>それ以外は Windows-31J(Shift_JIS)</li>
	 * </ol>
	 * EUC-JP の日本語は2バイトとも 0xA1 以上で、Shift_JIS のかな、漢字の多く(先頭 0x81〜0x9F)は EUC-JP として
	 * 読めないので、EUC-JP を Shift_JIS より先に調べます.
	 *
	 * @param file ファイル
	 * @return 文字セット名
	 * @throws java.io.IOException 読めないとき
	 */
	public static String detectEncoding(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (startsWith(bytes, 0xEF, 0xBB, 0xBF)) {
			return "UTF-8";
		}
		if (startsWith(bytes, 0xFE, 0xFF)) {
			return "UTF-16BE";
		}
		if (startsWith(bytes, 0xFF, 0xFE)) {
			return "UTF-16LE";
		}
		boolean hasEsc = false;
		boolean hasHigh = false;
		for (byte b : bytes) {
			hasEsc |= b == 0x1B;
			hasHigh |= b < 0;
		}
		if (hasEsc && !hasHigh) {
			return "ISO-2022-JP";
		}
		for (String charsetName : new String[] { "UTF-8", "EUC-JP" }) {
			if (canDecode(bytes, charsetName)) {
				return charsetName;
			}
		}
		return "Windows-31J";
	}

	private static boolean startsWith(byte[] bytes, int... prefix) {
		if (bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if ((bytes[i] & 0xFF) != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/** 不正なバイト列や対応の無い文字があれば false です. */
	private static boolean canDecode(byte[] bytes, String charsetName) {
		try {
			Charset.forName(charsetName).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException ex) {
			return false;
		}
	}
}
