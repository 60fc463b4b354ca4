/*
 * Shared helpers for the filer: mapping between index entities and files on disk, naming and
 * placing thumbnail images, comparing a stored entity with a fresh scan, and tidying extracted
 * text. toUriEntity builds an entity from a path, optionally with attributes; diff checks it
 * against the stored one, and the naming and directory helpers decide where images and HLS
 * playlists for an entity id live. setMovieInfo fills video size and length from ffprobe output.
 * All methods are static and keep no state of their own.
 */
package jp.co.talrilia.module.xfil.common;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.ffmpeg.FfprobeHelper;
import jp.co.talrilia.module.xfil.model.XfilMovieInfo;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;

/**
 * ムービー/ドキュメントファイラの共通処理: エンティティとファイルの対応、サムネイルの置き場所と名前、抽出テキストの整形。
 */
public final class XfilUtil {

	private XfilUtil() {
	}

	/** サムネイルの置き場所 (アプリの data/thumbnail) */
	static final String THUMBNAIL_DIR = "${APP}data/thumbnail";

	/** HLS のプレイリストの名前 */
	static final String M3U8_NAME = "index.m3u8";

	/** ファイル名の元の名前の部分の最大長 */
	static final int NAME_PART_MAX = 40;

	/** ハンドラ選択画面に並べるハンドラ */
	public static List<XfilConstants.FileHandlerDef> createFileHandlerDefList() {
		// A new modifiable list each call, in enum declaration order, so callers may reorder or
		// filter it.
		return new ArrayList<>(Arrays.asList(XfilConstants.FileHandlerDef.values()));
	}

	/** 設定の値 (v001 の JSON) をハンドラの設定のリストにする (XfilFileHandlerConfigUtil.parseJson_v001) */
	public static List<XfilAbstrractConfig> parceJsonStr(String jsonStr) throws Exception {
		return XfilFileHandlerConfigUtil.parseJson_v001(jsonStr);
	}

	/** ハンドラの既定の設定 (XfilFileHandlerConfigUtil.createFileHandlerConfig) */
	public static XfilAbstrractConfig createConfig(XfilConstants.FileHandlerDef fileHandlerDef) throws Exception {
		return XfilFileHandlerConfigUtil.createFileHandlerConfig(fileHandlerDef);
	}

	/**
	 * 画像ファイル名 "ID_時間_幅x高さ_元の名前.拡張子" (時間が負なら時間の部分は無し)。
	 * 例: (1500, 426, 240, 12, "jpg", "a.mp4") は "12_1500_426x240_a.mp4.jpg"。
	 */
	public static String createFileName(long timeMillis, int width, int height, long entityId, String extention, String origName) {
		// A negative time is turned into null so the string overload leaves the time part out,
		// e.g. (-1, 426, 240, 12, "jpg", "a.mp4") gives "12_426x240_a.mp4.jpg".
		return createFileName(timeMillis < 0 ? null : Long.toString(timeMillis), width, height, entityId, extention, origName);
	}

	/**
	 * 画像ファイル名 "ID_番号_幅x高さ_元の名前.拡張子" (番号が空なら番号の部分は無し)。元の名前の英数字と . - 以外は "_" にする。
	 */
	public static String createFileName(String numStr, int width, int height, long entityId, String extention, String origName) {
		StringBuilder sb = new StringBuilder().append(entityId);
		// An empty or null number string drops the number part and its underscore.
		if (!BcStringUtil.isEmpty(numStr)) {
			sb.append('_').append(numStr);
		}
		sb.append('_').append(width).append('x').append(height);
		if (!BcStringUtil.isEmpty(origName)) {
			// Every character other than ASCII letters, digits, dot and hyphen becomes "_", e.g.
			// "動画 1.mp4" becomes "___1.mp4".
			String namePart = origName.replaceAll("[^A-Za-z0-9.\\-]", "_");
			if (namePart.length() > NAME_PART_MAX) {
				// Keeps the last 40 characters, so the original extension at the end survives; a
				// 45-character name loses its first 5.
				namePart = namePart.substring(namePart.length() - NAME_PART_MAX);
			}
			sb.append('_').append(namePart);
		}
		// The image extension is always appended after a dot, even when the original name already
		// ends in one.
		return sb.append('.').append(extention).toString();
	}

	/** ページ番号などの 5 桁の文字列。例: 3 は "00003" */
	public static String createNumStr(int num) {
		// Zero-padded to five digits; numbers of six digits or more are printed in full, e.g.
		// 123456 stays "123456".
		return String.format("%05d", num);
	}

	/** サムネイルの置き場所 */
	public static File getTthumbnailBaseDir() throws Exception {
		// The ${APP} prefix is resolved by the application into a real directory under the app.
		return new File(AfbApplication.getInstance().toReal(THUMBNAIL_DIR));
	}

	/** エンティティのサムネイルの置き場所 (置き場所/ID) */
	public static File getThumbnailDir(long entityId) throws Exception {
		return new File(getTthumbnailBaseDir(), Long.toString(entityId));
	}

	/**
	 * エンティティのサムネイルと画像 (thumbnailFiles、imageFiles に並ぶファイル) を消し、2 つの項目を空にする。
	 */
	public static void deleteTthumbnail(XfilUriEntity uriEntity) throws Exception {
		// Both CSV fields are read before being cleared, and files are looked up in the entity's
		// own thumbnail folder.
		File dir = getThumbnailDir(uriEntity.id);
		for (String csv : new String[] { uriEntity.thumbnailFiles, uriEntity.imageFiles }) {
			if (BcStringUtil.isEmpty(csv)) {
				continue;
			}
			for (String fileName : BcCsvUtil.parse(csv, true, false, true)) {
				// Only the last path component of each listed name is used, so deletion stays
				// inside the entity's folder; files already gone are skipped.
				BcFileUtil.deleteIfExists(new File(dir, new File(fileName).getName()));
			}
		}
		// The fields are cleared on the object only; storing the change is up to the caller.
		uriEntity.thumbnailFiles = null;
		uriEntity.imageFiles = null;
	}

	/**
	 * 登録済みのエンティティと、いま見たファイルのエンティティの違い (違う項目の名前)。
	 * 種類、大きさ、更新日時を比べる。
	 */
	public static List<String> diff(XfilUriEntity registered, XfilUriEntity current) {
		List<String> diffList = new ArrayList<>();
		if (!Objects.equals(registered.entityType, current.entityType)) {
			diffList.add("entityType");
		}
		// Size is compared as a primitive; entityType above uses Objects.equals, so two nulls
		// count as equal.
		if (registered.size != current.size) {
			diffList.add("size");
		}
		// Both times are cut to whole seconds first, so a stored time that lost its milliseconds
		// is not reported as changed.
		if (toMillis(registered.lastModifiedDatetime) != toMillis(current.lastModifiedDatetime)) {
			diffList.add("lastModifiedDatetime");
		}
		return diffList;
	}

	/** 日時のミリ秒 (秒未満は切り捨て、null は -1)。データベースの精度に合わせる */
	static long toMillis(java.util.Calendar calendar) {
		// Example: 12345 ms becomes 12000; null becomes -1, so two null times compare equal.
		return calendar == null ? -1 : calendar.getTimeInMillis() / 1000 * 1000;
	}

	/**
	 * 抽出したテキストを保存用に整える: 改行を \n にそろえ、制御文字を除き、空白の連続を 1 つに、
	 * 3 行以上の空行を 1 行にし、前後の空白を除く。null は null。
	 */
	public static String reformString(String str) {
		if (str == null) {
			return null;
		}
		// CRLF is handled before lone CR so a Windows line break becomes one newline, not two.
		String s = str.replace("\r\n", "\n").replace('\r', '\n');
		// Removes control characters except newline and tab; carriage returns were already turned
		// into newlines.
		s = s.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "");
		// Runs of spaces, tabs and the ideographic space U+3000 collapse to one ASCII space.
		s = s.replaceAll("[ \t\u3000]+", " ");
		// Spaces around line breaks go first, so lines holding only spaces count as blank in the
		// next step.
		s = s.replaceAll(" *\n *", "\n");
		// Three or more newlines become two, leaving at most one empty line, e.g.
		// "a\r\n\r\n\r\n\r\nb  c" becomes "a\n\nb c".
		s = s.replaceAll("\n{3,}", "\n\n");
		return s.trim();
	}

	/**
	 * ffprobe で動画の幅、高さ、長さを読み、エンティティに入れる (mediaInfo には ffprobe の JSON)。
	 * @return 読んだ情報
	 */
	public static XfilMovieInfo setMovieInfo(XfilUriEntity uriEntity, File file) throws Exception {
		// ffprobe is run on the file and its JSON output parsed; failures propagate as exceptions.
		String json = FfprobeHelper.getInstance().probe(file.getPath());
		JsonNode root = JacksonUtil.getObjectMapper().readTree(json);
		XfilMovieInfo movieInfo = new XfilMovieInfo();
		for (JsonNode stream : root.path("streams")) {
			// Only the first video stream is used; audio and later video streams are ignored.
			if ("video".equals(stream.path("codec_type").asText())) {
				// A missing width or height reads as -1.
				movieInfo.width = stream.path("width").asInt(-1);
				movieInfo.height = stream.path("height").asInt(-1);
				break;
			}
		}
		double durationSec = root.path("format").path("duration").asDouble(-1);
		// Seconds become rounded milliseconds, e.g. 12.3456 s gives 12346; a missing duration
		// stays -1.
		movieInfo.durationMillis = durationSec < 0 ? -1 : Math.round(durationSec * 1000);
		uriEntity.width = movieInfo.width;
		uriEntity.height = movieInfo.height;
		uriEntity.durationMillis = movieInfo.durationMillis;
		// The parsed tree is written back out as JSON, so the stored text is re-serialized rather
		// than the raw ffprobe output.
		uriEntity.mediaInfo = JacksonUtil.getObjectMapper().writeValueAsString(root);
		return movieInfo;
	}

	/** エンティティのファイル */
	public static File toFile(XfilUriEntity uriEntity) {
		// The path is rebuilt from directory and name, the two fields toUriEntity fills.
		return new File(uriEntity.directory, uriEntity.name);
	}

	/** エンティティのファイルのパス */
	public static Path toPath(XfilUriEntity uriEntity) {
		return Paths.get(uriEntity.directory, uriEntity.name);
	}

	/** エンティティのファイルの URI */
	public static URI toUri(XfilUriEntity uriEntity) {
		return toFile(uriEntity).toURI();
	}

	/**
	 * ファイルのエンティティを作る: フォルダ、名前、拡張子、種類。
	 * @param readAttributes true なら大きさ、日時、権限などの属性も読む (リンクはたどらない)
	 */
	public static XfilUriEntity toUriEntity(Path path, boolean readAttributes) throws Exception {
		// The path is made absolute and normalized first, so "." and ".." segments never reach the
		// stored directory or name.
		Path absPath = path.toAbsolutePath().normalize();
		XfilUriEntity uriEntity = new XfilUriEntity();
		uriEntity.schemeId = 1;
		// Root, parent and file name can be null, e.g. for "/" itself; then directory stays null
		// and the name becomes the whole path string.
		uriEntity.drive = absPath.getRoot() == null ? null : absPath.getRoot().toString();
		uriEntity.directory = absPath.getParent() == null ? null : absPath.getParent().toString();
		uriEntity.name = absPath.getFileName() == null ? absPath.toString() : absPath.getFileName().toString();
		// Links are not followed, so a symbolic link to a folder is recorded as a file.
		boolean directory = Files.isDirectory(absPath, LinkOption.NOFOLLOW_LINKS);
		uriEntity.entityType = directory ? XfilConstants.FileType.directory.id : XfilConstants.FileType.file.id;
		// Folders get no extension; files take it from their name.
		uriEntity.extention = directory ? null : BcFileUtil.getExtention(uriEntity.name);
		if (readAttributes) {
			// Attributes are read from the link itself, not its target, while the access checks
			// below go through Files.isExecutable and related calls, which follow links.
			BasicFileAttributes attrs = Files.readAttributes(absPath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			uriEntity.size = attrs.size();
			uriEntity.creationDatetime = BcTimeUtil.toCalendar(attrs.creationTime().toMillis());
			uriEntity.lastModifiedDatetime = BcTimeUtil.toCalendar(attrs.lastModifiedTime().toMillis());
			uriEntity.lastAccessDatetime = BcTimeUtil.toCalendar(attrs.lastAccessTime().toMillis());
			uriEntity.symbolicLink = attrs.isSymbolicLink();
			uriEntity.executable = Files.isExecutable(absPath);
			uriEntity.readable = Files.isReadable(absPath);
			uriEntity.writable = Files.isWritable(absPath);
			uriEntity.hidden = Files.isHidden(absPath);
			// On file stores with a POSIX view, owner and a permission string such as "rw-r--r--"
			// are stored; otherwise only the owner is set and posixPermission is left untouched.
			if (Files.getFileStore(absPath).supportsFileAttributeView("posix")) {
				PosixFileAttributes posixAttrs = Files.readAttributes(absPath, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
				uriEntity.owner = posixAttrs.owner().getName();
				uriEntity.posixPermission = PosixFilePermissions.toString(posixAttrs.permissions());
			} else {
				uriEntity.owner = Files.getOwner(absPath).getName();
			}
		}
		return uriEntity;
	}

	/** ツリーや一覧に渡す、エンティティと URI の組 */
	public static XfilUriWrap toUriWrap(XfilUriEntity uriEntity) {
		XfilUriWrap uriWrap = new XfilUriWrap();
		uriWrap.uriEntity = uriEntity;
		uriWrap.uri = toUri(uriEntity);
		uriWrap.uriStr = uriWrap.uri.toString();
		return uriWrap;
	}

	/** 拡張子がリストにあるか (大文字小文字を区別しない) */
	public static boolean isTargetExtention(List<String> extentionList, String extention) {
		// A null list or an empty extension gives false; otherwise both sides are compared without
		// regard to case.
		if (extentionList == null || BcStringUtil.isEmpty(extention)) {
			return false;
		}
		for (String item : extentionList) {
			if (item.equalsIgnoreCase(extention)) {
				return true;
			}
		}
		return false;
	}

	/** HLS のプレイリストの、セグメントの置き場所からの相対パス ("ID/index.m3u8") */
	public static String getM3u8Path(XfilUriEntity uriEntity) {
		// Example: entity id 12 gives "12/index.m3u8", so each entity gets its own folder under
		// the segment directory.
		return uriEntity.id + "/" + M3U8_NAME;
	}

	/** HLS のプレイリストのファイル */
	public static File getM3u8(XfilUriEntity uriEntity, File segmentDir) {
		return new File(segmentDir, getM3u8Path(uriEntity));
	}
}
