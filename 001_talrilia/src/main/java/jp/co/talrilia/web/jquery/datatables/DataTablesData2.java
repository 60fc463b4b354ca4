/*
 * Carries one jQuery DataTables server response as public fields: record counts, the echoed
 * request value, the requested columns and the row list.
 */
package jp.co.talrilia.web.jquery.datatables;

import java.io.Serializable;
import java.util.List;

/**
 * jQuery DataTables　バインドオブジェクト ※大雑把に作成しているのでカラム定義にas値を使った場合
 * dataSrcで汎用的に対応させる必要がある
 */
public class DataTablesData2 implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8145086977308618799L;

    /**
     * Total records before any filtering; being an Integer, it can stay null.
     */
    public Integer iTotalRecords;
    /* 全データベース内の表示レコード総数 */
    public Integer iTotalDisplayRecords;
    /* ajaxリクエストで送信されたもの */
    public String sEcho;
    /* 送信経由で要求された列 */
    public String sColumns;
    /**
     * Raw List, so the row element type is never checked.
     */
    public List aaData;
}
