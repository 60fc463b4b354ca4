/*
 * Stores each added page as a Java-serialized blob appended to one temporary file, and keeps only
 * an in-memory index of offset and length per page. getPage reads that byte range back and
 * deserializes a fresh DcmPage, so changes to a returned page are not saved. The methods that
 * touch the file and index are synchronized; close deletes the file, after which getPage fails.
 */
package jp.co.talrilia.doc.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.doc.DcmBook;
import jp.co.talrilia.doc.DcmPage;

/**
 * ページを一時ファイルに書いて持つ本 (ページの多い文書でメモリを使いすぎないように)。close で一時ファイルを消す。
 */
public class DcmBookFile extends DcmBook implements AutoCloseable {

	/** ページを書く一時ファイル */
	private final Path file;

	/** 各ページの位置 (先頭からのバイト数) と長さ */
	private final List<long[]> indexList = new ArrayList<>();

	/**
	 * @param dir 一時ファイルを作るフォルダ
	 */
	public DcmBookFile(Path dir) throws Exception {
		// The file is created empty with a random name starting with book_, so the first page
		// starts at offset 0.
		file = Files.createTempFile(dir, "book_", ".tmp");
	}

	@Override
	public synchronized void addPage(DcmPage page) throws Exception {
		// Serializing into memory first gives the exact byte length to record in the index.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(page);
		}
		byte[] bytes = baos.toByteArray();
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) {
			// Appending at the current end keeps earlier offsets valid; pages of 1200 and 900
			// bytes get entries {0, 1200} and {1200, 900}.
			long position = raf.length();
			raf.seek(position);
			raf.write(bytes);
			// The entry is added only after the write succeeded.
			indexList.add(new long[] { position, bytes.length });
		}
	}

	@Override
	public synchronized int getPageCount() {
		return indexList.size();
	}

	@Override
	public synchronized DcmPage getPage(int index) throws Exception {
		long[] entry = indexList.get(index);
		// Each page's bytes are read whole into memory, with the length cast to int.
		byte[] bytes = new byte[(int) entry[1]];
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
			raf.seek(entry[0]);
			raf.readFully(bytes);
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// Each call returns a new object, not the one passed to addPage.
			return (DcmPage) ois.readObject();
		}
	}

	/** 一時ファイルを消す */
	@Override
	public void close() throws Exception {
		Files.deleteIfExists(file);
	}
}
