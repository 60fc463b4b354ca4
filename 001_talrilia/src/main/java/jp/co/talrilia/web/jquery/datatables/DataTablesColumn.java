package jp.co.talrilia.web.jquery.datatables;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * DataTables の columnDefs の 1 件。JSON にして DataTablesUtil のスクリプトに入れる（null の項目は書かない）。
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataTablesColumn {

	/** 列番号 */
	public Integer targets;
	/** 見出し */
	public String title;
	/** 列のセルに付けるクラス（空白区切り） */
	public String className;
	/** 列の幅（CSS の長さ） */
	public String width;
}
