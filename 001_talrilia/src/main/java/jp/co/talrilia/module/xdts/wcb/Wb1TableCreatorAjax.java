package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.module.wbs1.wcb.WbsHtmlTableCreator;

/**
 * テーブル作成処理2。
 *
 * <br>
 * <pre>
 * ・行番号表示
 * 　必須:-
 * 　内容:表示行数
 * 　備考:hasRowNumberプロパティで制御する。
 * </pre>
 */
class Wb1TableCreatorAjax extends WbsHtmlTableCreator {
    /**スクロール用 */
    boolean isScroll;

    /**
     * コンストラクタ。
     * <br>
     * <pre>
     * ・行番号は表示しない。
     * </pre>
     */
    public Wb1TableCreatorAjax(boolean isScroll) throws Exception {
        // Row numbers are off and the table is sticky, matching the paging variant except for row
        // numbers.
        setHasRowNumber(false);
        setSticky(true);
        this.isScroll = isScroll;
    }

    @Override
    protected String createRows() throws Exception {
        String rows = null;
        // With isScroll set, the parent row rendering is skipped and null is returned, so the
        // table is emitted without rows.
        if (!isScroll) {
            rows = super.createRows();
        }
        return rows;
    }
}
