/*
 * Wraps java.io.File and java.nio.file.Files for path handling, directory creation, moving,
 * deleting, and whole-file reads and writes, with UTF-8 as the default charset. The name helpers
 * split a file name at its last dot, and add_yyyyMMdd_HHmmssSSS combines them with the current
 * time to build a timestamped name. Each method stands alone, but save does not create
 * directories, so makeParent or mkdirs must run first when the parent may be missing.
 */
package jp.co.talrilia.base.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ファイルユーティリティ.
 * <p>
 * 文字コードを指定しない読み書きは UTF-8 で行う。
 */
public class BcFileUtil {

	/**
	 * 末尾にスラッシュを付けたディレクトリパスを返す ("${APP}" などの置換に使う).
	 */
	public static String toDirectoryPath(File dir) {
		String path = dir.getPath();
		// Accepts either separator, so a Windows path already ending in a backslash is not given
		// an extra slash.
		if (path.endsWith("/") || path.endsWith(File.separator)) {
			return path;
		}
		return path + "/";
	}

	/**
	 * ファイルが存在すれば削除する.
	 */
	public static void deleteIfExists(File file) throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * ファイル名を変更 (移動) する. 失敗すれば例外.
	 */
	public static void rename(File srcFile, File destFile) throws IOException {
		// Files.move without options throws FileAlreadyExistsException when destFile exists
		// instead of replacing it.
		Files.move(srcFile.toPath(), destFile.toPath());
	}

	/**
	 * 親ディレクトリが無ければ作る.
	 */
	public static void makeParent(File file) throws IOException {
		// getAbsoluteFile makes a bare name like "a.txt" resolve against the current directory, so
		// it still has a parent; only a root path yields null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
	}

	/**
	 * ディレクトリが無ければ (親も含めて) 作る.
	 */
	public static void mkdirs(File dir) throws IOException {
		// Succeeds silently when the directory already exists, but throws if the path exists as a
		// regular file.
		Files.createDirectories(dir.toPath());
	}

	/**
	 * ファイルが存在しなければ FileNotFoundException を投げる.
	 */
	public static void notEexistsException(File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException("not found:" + file.getPath());
		}
	}

	/**
	 * 拡張子の前に日時を付けたファイルを返す. 例: "a.csv" → dir/a_20240131_235959123.csv
	 */
	public static File add_yyyyMMdd_HHmmssSSS(String fileName, File dir) {
		// Uses the default time zone and includes milliseconds, so names built within the same
		// second still differ unless they share the same millisecond.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String extention = getExtention(fileName);
		// Only the last dot splits the name, so "a.tar.gz" gives "a.tar_<timestamp>.gz", and a
		// name with no dot gets no trailing dot.
		String name = getBaseName(fileName) + "_" + timestamp + (extention.isEmpty() ? "" : "." + extention);
		return new File(dir, name);
	}

	/**
	 * 拡張子 (ドットを除く) を返す. 無ければ空文字.
	 */
	public static String getExtention(File file) {
		return getExtention(file.getName());
	}

	/**
	 * 拡張子 (ドットを除く) を返す. 無ければ空文字.
	 */
	public static String getExtention(String fileName) {
		// Taking the name part first means a dot in a directory, as in "v1.2/readme", is not
		// mistaken for an extension.
		String name = new File(fileName).getName();
		int idx = name.lastIndexOf('.');
		// A trailing dot gives an empty extension, and a leading dot gives the rest, e.g.
		// ".bashrc" gives "bashrc".
		return idx < 0 ? "" : name.substring(idx + 1);
	}

	/**
	 * 拡張子を除いたファイル名を返す. 例: "list.xlsx" → "list"
	 */
	public static String getBaseName(String fileName) {
		int idx = fileName.lastIndexOf('.');
		return idx < 0 ? fileName : fileName.substring(0, idx);
	}

	/**
	 * 2 つのパスが同じファイルを指すか. どちらかが空なら false.
	 */
	public static boolean isSamePath(String path1, String path2) throws IOException {
		if (path1 == null || path1.isEmpty() || path2 == null || path2.isEmpty()) {
			return false;
		}
		// Canonical paths remove "." and ".." and resolve symbolic links, so "a/../b.txt" and
		// "b.txt" compare equal; the files need not exist.
		return new File(path1).getCanonicalPath().equals(new File(path2).getCanonicalPath());
	}

	/**
	 * 先頭のスラッシュを 1 つ除く.
	 */
	public static String deleteTopSlash(String path) {
		// Removes at most one slash: "//a" becomes "/a".
		return path.startsWith("/") ? path.substring(1) : path;
	}

	public static String readAsString(File file) throws IOException {
		return readAsString(file, StandardCharsets.UTF_8);
	}

	public static String readAsString(File file, Charset charset) throws IOException {
		// Loads the whole file into memory at once.
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	public static StringBuilder readAsStringBuilder(File file) throws IOException {
		return new StringBuilder(readAsString(file));
	}

	public static StringBuilder readAsStringBuilder(File file, Charset charset) throws IOException {
		return new StringBuilder(readAsString(file, charset));
	}

	/**
	 * 文字列をファイルに書く (上書き).
	 */
	public static void save(File file, String text) throws IOException {
		save(file, text, StandardCharsets.UTF_8);
	}

	/**
	 * 文字列をファイルに書く (上書き).
	 */
	public static void save(File file, String text, Charset charset) throws IOException {
		// Files.write with no options creates or truncates the file but does not create its parent
		// directory.
		Files.write(file.toPath(), text.getBytes(charset));
	}
}
