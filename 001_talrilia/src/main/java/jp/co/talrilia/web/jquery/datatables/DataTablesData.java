package jp.co.talrilia.web.jquery.datatables;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * DataTables のサーバー側処理の応答。旧形式 (sEcho, iTotalRecords, iTotalDisplayRecords, aaData) と
 * 新形式 (draw, recordsTotal, recordsFiltered, data) のどちらか一方だけを埋める。
 * null の項目は JSON に書かない（DataTables は draw が null でも新形式と見て応答を捨てるため）。
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataTablesData {

	/** 旧形式: 全件数 */
	public Integer iTotalRecords;
	/** 旧形式: 絞り込み後の件数 */
	public Integer iTotalDisplayRecords;
	/** 旧形式: 要求の sEcho をそのまま返す */
	public String sEcho;
	/** 旧形式: 行のリスト */
	public List aaData;

	/** 新形式: 要求の draw をそのまま返す */
	public Integer draw;
	/** 新形式: 全件数 */
	public Integer recordsTotal;
	/** 新形式: 絞り込み後の件数 */
	public Integer recordsFiltered;
	/** 新形式: 行のリスト */
	public List data;
}
