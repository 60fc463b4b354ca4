/*
 * Checks the encoding name BcEncoder.detectEncoding reports for a file. Byte-order marks come
 * first, then text written with the JDK's UTF-8, US-ASCII, ISO-2022-JP, EUC-JP and Windows-31J
 * charsets.
 */
package jp.co.talrilia.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 文字コード判定: BOM、UTF-8、ISO-2022-JP、EUC-JP、Shift_JIS.
 */
class BcEncoderTest {

	@TempDir
	Path dir;

	/**
	 * Every call overwrites the same t.txt, so one file serves all the cases.
	 */
	private String detect(byte[] bytes) throws Exception {
		File file = dir.resolve("t.txt").toFile();
		Files.write(file.toPath(), bytes);
		return BcEncoder.detectEncoding(file);
	}

	@Test
	void detectsJapaneseEncodings() throws Exception {
		String text = "ソフトウェア使用許諾契約書\r\nこれは、テストです。ｶﾅ①";
		// The FF FE mark alone decides UTF-16LE, with just one character after it.
		assertEquals("UTF-16LE", detect(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }));
		assertEquals("UTF-8", detect(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' }));
		assertEquals("UTF-8", detect(text.getBytes("UTF-8")));
		// Plain ASCII bytes are reported as UTF-8.
		assertEquals("UTF-8", detect("ascii only".getBytes("US-ASCII")));
		assertEquals("ISO-2022-JP", detect("これはテスト".getBytes("ISO-2022-JP")));
		// The EUC-JP sample leaves out the half-width kana and circled digit that the other
		// samples carry.
		assertEquals("EUC-JP", detect("ソフトウェア使用許諾契約書\nこれは、テストです。".getBytes("EUC-JP")));
		assertEquals("Windows-31J", detect(text.getBytes("Windows-31J")));
	}
}
