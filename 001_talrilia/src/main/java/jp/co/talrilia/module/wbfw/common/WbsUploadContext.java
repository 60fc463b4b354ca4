package jp.co.talrilia.module.wbfw.common;

import java.io.File;

/**
 * アップロードされた 1 つのファイル（一時ファイルに保存したもの）.
 */
public class WbsUploadContext {

	/** フォームの項目名 */
	public String fieldName;

	/** クライアントでのファイル名 */
	public String fileName;

	/** 保存先の一時ファイル */
	public File tempFile;
}
