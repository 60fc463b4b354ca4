/*
 * Renders a data table one page at a time, followed by a spacer div and pagination links. create
 * first tells the pagination object how many rows the table model holds, then lets the base
 * creator build the table. createRows is overridden to emit only the rows between the pagination's
 * start and end ids. Pages hold 100 rows, row numbers are shown and the header is sticky.
 */
package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.module.wbs1.wcb.WbsHtmlTableCreator;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebPaginationBuilder;

/**
 * テーブル作成処理1。
 *
 * <br>
 * <pre>
 * ・行番号表示
 * 　必須:-
 * 　内容:表示行数
 * 　備考:hasRowNumberプロパティで制御する。
 * </pre>
 */
class Wb1TableCreatorPaging extends WbsHtmlTableCreator {
    /** ページング用 */
    EtcPagination pagination = new EtcPagination();
    /** ページング部品の作成 */
    InnerPaginationBuilder paginationBuilder = new InnerPaginationBuilder();
    /** 前後のページ数  */
    int zengo = 5;
    /**チケットID */
    String ticketId;

    /**
     * コンストラクタ。
     * <br>
     * <pre>
     * ・行番号は表示する。
     * </pre>
     */
    public Wb1TableCreatorPaging(String ticketId) throws Exception {
        setHasRowNumber(true);
        setSticky(true);
        this.ticketId = ticketId;

        pagination.countPerPage = 100;
    }

    @Override
    public String create(WbsArgument wcbArg) throws Exception {
        // Set before super.create so the page bounds read by createRows reflect the current row
        // count.
        pagination.setDataCount(getTableModel().getRowCount());

        StringBuilder sb = new StringBuilder();
        sb.append(super.create(wcbArg));

        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
        sb.append(paginationBuilder.create(wcbArg, pagination));

        return sb.toString();
    }

    /**
     * 現在ページの行を作成する。
     *
     * @return 行のHTML
     * @throws Exception すべての例外
     */
    @Override
    protected String createRows() throws Exception {
        int rowIdStart = pagination.getStartId();
        int rowIdEnd = pagination.getEndId();

        StringBuilder sb = new StringBuilder();
        // Both bounds are inclusive: the loop also runs when i equals rowIdEnd.
        for (int i = rowIdStart; i <= rowIdEnd; i++) {
            sb.append(createRow(i));
        }

        return sb.toString();
    }


    /**
     * A non-static inner class, so each instance belongs to its enclosing table creator; it
     * overrides only how page links are built.
     */
    class InnerPaginationBuilder extends XwebPaginationBuilder {
    /** コンテキスト */
    WbxTokenContext tokenContext;

    String area1;

        @Override
        protected String createHref(WbsArgument wcbArg, int pageNo) throws Exception {
            return "ccccccccccc";
        }

    }
}
