/*
 * Loads word dictionaries from streams. decode pulls a whole stream through a fresh
 * InneerStreamTransmitter, which XORs each byte read with the next byte of a BsStreamFilter built
 * from key. It returns the result in memory as a ByteArrayInputStream, which can be passed to
 * createNounMap. createNounMap parses a stream as CSV and turns each row into an NlpWord keyed by
 * its first column.
 */
package jp.co.talrilia.nlp.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcJavaConstants;
import jp.co.talrilia.base.io.BsStreamFilter;
import jp.co.talrilia.base.io.BsStreamTransmitter;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.nlp.model.NlpWord;

/**
 * 辞書アクセスを抽象化したヘルパークラス
 */
public class NlpResourceUtil {

	public static String key = "ABRACADABRA";
	public static String person_name_ja_dat = "person_name_ja.dat";
	public static String person_name_en_dat = "person_name_en.dat";
	public static String lastNameDat = "last_name.dat";
	public static String firstNameManDat = "first_name_man.dat";
	public static String firstNameWomanDat = "first_name_woman.dat";

	//////////////////////
	// Public
	//////////////////////

	public static ByteArrayInputStream decode(InputStream is) throws Exception {

		// A new transmitter on each call means the filter starts again from the beginning of key
		// for every stream; a shared one would carry on the XOR sequence from where the previous
		// stream stopped.
		InneerStreamTransmitter streamTransmitter = new InneerStreamTransmitter();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		streamTransmitter.transmit(is, baos);

		is.close();

		byte[] bytes = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

		return bais;
	}

	public static Map<String, NlpWord> createNounMap(InputStream is, boolean isEn) throws Exception {

		InputStreamReader inputStreamReader = new InputStreamReader(is, BcConstants.charset);
		BcTableModel tableModel = BcCsvToTable.getInstance().csvToTable(inputStreamReader, -1);
		inputStreamReader.close();

		Map<String, NlpWord> nounMap = new LinkedHashMap<String, NlpWord>();

		// Columns 0, 1 and 2 become key, text and reading. Every word gets score 2, which
		// NlpUtil.score adds on top of one point each for text and reading. A row whose key
		// repeats an earlier row replaces that word.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			NlpWord noun = new NlpWord();
			noun.key = (String) tableModel.getValueAt(i, 0);
			// English keys are lower-cased so they match the strings built by
			// NlpUtil.margeSurfaceEN, which also lower-cases.
			if (isEn) noun.key = noun.key.toLowerCase();
			noun.text = (String) tableModel.getValueAt(i, 1);
			noun.reading = (String) tableModel.getValueAt(i, 2);
			noun.score = 2;
			nounMap.put(noun.key, noun);
		}

		return nounMap;
	}

	public static Map<String, NlpWord> createNounMap(File file, boolean isEn) throws Exception {

		FileInputStream is = new FileInputStream(file);
		return createNounMap(is, isEn);
	}

	/**
	 * 読み込んだバイト列をキーとの XOR で復号する
	 */
	public static class InneerStreamTransmitter extends BsStreamTransmitter {
		BsStreamFilter streamFilter = new BsStreamFilter(key);
		public InneerStreamTransmitter() {
			setBufferSize(BcJavaConstants.BINARY_BYTE_1M);
		}
		@Override
		protected byte[] read(byte[] bytes, int length) {
			byte[] bytes2 = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				// Only the first length bytes were filled by this read, so only those consume a
				// filter byte. The rest of the buffer is copied unchanged, which keeps the
				// filter's position equal to the number of stream bytes decoded.
				if (i < length) {
					byte filter = streamFilter.getNextByte();
					bytes2[i] = (byte) (bytes[i] ^ filter);
				} else {
					bytes2[i] = bytes[i];
				}
			}
			return bytes2;
		}
	}

}
