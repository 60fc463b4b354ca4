/*
 * Fixed values for the movie/document filer: the thumbnail size box and file type, table and
 * column names, and enums that tie file categories to lowercase extension lists and file handlers
 * to their default category. Static helpers read a category's list, turn it into glob patterns,
 * and test an extension against it. The code lookups on FileHandlerDef and DisplayOrder both scan
 * values(), but on a miss the first returns null and the second returns its NULL entry.
 */
package jp.co.talrilia.module.xfil.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdUtil;

/**
 * ムービー/ドキュメントファイラの定数。
 */
public final class XfilConstants {

	private XfilConstants() {
	}

	/** サムネイル画像の枠 (縦横比を保ってこの中に収める) */
	public static final AwtUtil.ScreenResolution thumbnailResolution = AwtUtil.ScreenResolution._240p;

	/** サムネイル画像ファイルの拡張子 */
	public static final String thumbnailFileExtention = AwtImageUtil.ImageFileType.JPG.extentions[0];

	/** 表の名前 */
	public enum TableName {
		/**
		 * Constant names are used unchanged as table names, as XfilCrawlDAO does with xfil_crawl,
		 * so renaming a constant changes the table addressed.
		 */
		xfil_entity, xfil_crawl, xfil_crawler, xfil_index_group, xfil_file_handle_config, xfil_web_page,
	}

	/** 表 xfil_file_handle_config のカラム */
	public enum xfil_file_handle_config {
		id, name_, note_, add_timestamp, update_timestamp,
		;

		/** "表名.カラム名" (一覧のカラムの見分けに使う) */
		public String fullName() {
			// Built from the two enum names, e.g. name_ gives the table name
			// xfil_file_handle_config combined with "name_".
			return MmdUtil.createTableColumnName(TableName.xfil_file_handle_config.name(), name());
		}
	}

	/** エンティティの種類 (XfilUriEntity.entityType) */
	public enum FileType {
		/**
		 * These short ids are what XfilUtil.toUriEntity stores in entityType and what
		 * XfilUtil.diff compares.
		 */
		file((short) 1), directory((short) 2),
		;

		public final short id;

		FileType(short id) {
			this.id = id;
		}
	}

	/** ファイルの状態 (XfilUriEntity.inspectionStatus の値) */
	public enum UriStatus {
		/** 存在する */
		exits(BcConstants.Existence.TRUE.value),
		;

		public final short id;

		UriStatus(short id) {
			this.id = id;
		}
	}

	/** ファイルの分類と拡張子 (小文字) */
	public enum FileCategory {
		/**
		 * NULL has no extensions, so like Other it yields the glob "*" and never matches in
		 * isTargetExtention.
		 */
		NULL("", ""),
		Video("video", "Video", "mp4", "m4v", "mov", "avi", "mkv", "wmv", "flv", "webm", "mpg", "mpeg", "ts", "3gp"),
		Image("image", "Image", "jpg", "jpeg", "png", "gif", "bmp"),
		PDF("pdf", "PDF", "pdf"),
		Text("text", "Text", "txt", "csv", "log", "md"),
		HTML("html", "HTML", "html", "htm"),
		MsExcel("excel", "Excel", "xls", "xlsx", "xlsm"),
		MsWord("word", "Word", "doc", "docx"),
		MsPowerPoint("powerpoint", "PowerPoint", "ppt", "pptx"),
		MsPublisher("publisher", "Publisher", "pub"),
		MsVisio("visio", "Visio", "vsd", "vsdx"),
		/** Tika で読む文書 */
		Document("document", "Document", "rtf", "odt", "ods", "odp", "epub"),
		/** 拡張子を問わない */
		Other("other", "Other"),
		;

		public final String code;
		public final String displayName;
		/**
		 * Package-private; code outside this package reads it through getExtentionList.
		 */
		final List<String> extentionList;

		FileCategory(String code, String displayName, String... extentions) {
			this.code = code;
			this.displayName = displayName;
			// Wrapped unmodifiable, so the list handed out by getExtentionList cannot be changed
			// by callers.
			this.extentionList = Collections.unmodifiableList(Arrays.asList(extentions));
		}
	}

	/** ファイルハンドラの種類 (ハンドラ設定の handlerCode) と既定の対象の分類 */
	public enum FileHandlerDef {
		Video(FileCategory.Video),
		Image(FileCategory.Image),
		Text(FileCategory.Text),
		PDF(FileCategory.PDF),
		MsExcel(FileCategory.MsExcel),
		MsWord(FileCategory.MsWord),
		MsPowerPoint(FileCategory.MsPowerPoint),
		MsPublisher(FileCategory.MsPublisher),
		MsVisio(FileCategory.MsVisio),
		HTML(FileCategory.HTML),
		/**
		 * Tika handles the Document category, the formats not covered by a dedicated handler
		 * above.
		 */
		Tika(FileCategory.Document),
		/** 内容は読まずに登録する (全てのファイルが対象) */
		Plain(FileCategory.Other),
		;

		public final String code;
		public final FileCategory fileCategory;

		FileHandlerDef(FileCategory fileCategory) {
			// The code is the constant's name, e.g. "MsExcel", so renaming a constant stops stored
			// codes from being found by getByCode.
			this.code = name();
			this.fileCategory = fileCategory;
		}

		/** @return コードのハンドラ。無ければ null */
		public static FileHandlerDef getByCode(String code) {
			for (FileHandlerDef fileHandlerDef : values()) {
				// Exact, case-sensitive match; a null code matches nothing and the method returns
				// null.
				if (fileHandlerDef.code.equals(code)) {
					return fileHandlerDef;
				}
			}
			return null;
		}
	}

	/** WEB のファイル一覧の表示順 */
	public enum DisplayOrder {
		NULL("", ""),
		ID("id", "ID"),
		ID_DESC("id_desc", "ID (desc)"),
		Name("name", "Name"),
		LastModified("last_modified", "Last modified"),
		;

		public final String code;
		public final String displayName;

		DisplayOrder(String code, String displayName) {
			this.code = code;
			this.displayName = displayName;
		}

		/** @return コードの表示順。空や不明なら NULL */
		public static DisplayOrder getByCode(String code) {
			for (DisplayOrder displayOrder : values()) {
				// A null or unknown code falls through to NULL; an empty code matches NULL's empty
				// code on the first entry.
				if (displayOrder.code.equals(code)) {
					return displayOrder;
				}
			}
			return NULL;
		}
	}

	/** 分類の拡張子 (小文字、"." なし) */
	public static List<String> getExtentionList(FileCategory fileCategory) {
		return fileCategory.extentionList;
	}

	/** 動画の拡張子 */
	public static List<String> getMovieExtentionList() {
		return getExtentionList(FileCategory.Video);
	}

	/**
	 * 分類の拡張子のグロブ (例: "*.pdf")。拡張子を持たない分類 (Other) は全てのファイルの "*"。
	 */
	public static List<String> getGlobList(FileCategory fileCategory) {
		// Each extension becomes a glob, e.g. PDF gives ["*.pdf"]; the list is new on each call,
		// so callers may change it.
		List<String> globList = new ArrayList<>();
		for (String extention : fileCategory.extentionList) {
			globList.add("*." + extention);
		}
		if (globList.isEmpty()) {
			// Categories with no extensions, Other and NULL, fall back to "*", matching every file
			// name.
			globList.add("*");
		}
		return globList;
	}

	/** 拡張子が分類のものか (大文字小文字を区別しない) */
	public static boolean isTargetExtention(FileCategory fileCategory, String extention) {
		// The argument is lowercased because the lists hold lowercase entries, so "PDF" and "Pdf"
		// both match PDF; an empty extension gives false.
		return !BcStringUtil.isEmpty(extention) && fileCategory.extentionList.contains(extention.toLowerCase());
	}
}
