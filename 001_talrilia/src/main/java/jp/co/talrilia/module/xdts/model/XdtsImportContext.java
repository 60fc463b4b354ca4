package jp.co.talrilia.module.xdts.model;

import java.io.File;
import java.io.Serializable;

import jp.co.talrilia.base.mmd.MmdModel;

/**
 * データの取り込みの指定 (XdtsImportRMO の createTable と dataImport)。
 */
public class XdtsImportContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 取り込み先のテーブル (テーブル名と、CSV の列の順のカラム) */
	public MmdModel mmdModel;

	/** 取り込む CSV ファイル (UTF-8、1行目は見出し) */
	public File file;
}
