/*
 * Carries the CSV comparison flags. workbook and csv choose which files compare writes, and
 * comment only matters when a workbook is written.
 */
package jp.co.talrilia.module.tbcp.common;

import java.io.Serializable;

/**
 * CSV比較の設定条件(出力形式とオプション)
 */
public class TbcpCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Excelブックを出力する(ファイルごとに1ブック、差異のあるセルと行に色を付ける) */
	public boolean workbook;

	/** 差異の一覧をCSVファイルに出力する */
	public boolean csv;

	/** Excelブックの差異のあるセルに比較対象の値をコメントで付ける */
	public boolean comment;

	/** 作成したファイルを開く(画面から実行したとき) */
	public boolean fileOpen;
}
