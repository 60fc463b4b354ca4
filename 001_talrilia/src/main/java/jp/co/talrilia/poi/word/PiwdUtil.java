/*
 * Singleton that opens a Word file, choosing the reader from the file's leading bytes rather than
 * its name.
 */
package jp.co.talrilia.poi.word;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Word の文書を開く。
 */
public class PiwdUtil {

	private static final PiwdUtil instance = new PiwdUtil();

	private PiwdUtil() {
	}

	public static PiwdUtil getInstance() {
		return instance;
	}

	/**
	 * ファイルの文書を開く。形式は中身で決まる: 2007 以降 (.docx) は XWPFDocument、それより前 (.doc) は HWPFDocument。
	 */
	public Object createDocument(File file) throws Exception {
		FileMagic fileMagic;
		try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
			// FileMagic.valueOf reads ahead and resets, so the stream is buffered to support mark;
			// it is closed before the file is opened again.
			fileMagic = FileMagic.valueOf(is);
		}
		if (fileMagic == FileMagic.OOXML) {
			OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
			try {
				return new XWPFDocument(pkg);
			} catch (Exception e) {
				// revert closes the package without saving, releasing the file when building the
				// XWPFDocument fails.
				pkg.revert();
				throw e;
			}
		}
		// Every result other than OOXML, not only the older Word form, is handed to HWPFDocument.
		try (InputStream is = new FileInputStream(file)) {
			return new HWPFDocument(is);
		}
	}
}
