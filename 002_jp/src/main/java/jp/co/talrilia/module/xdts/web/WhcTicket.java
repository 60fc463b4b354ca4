package jp.co.talrilia.module.xdts.web;

import java.util.List;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xweb.common.HtmlTableModel;
import jp.co.talrilia.session.BsSessionImpl;

/**
 * 
 * チケット
 *
 */
class WhcTicket extends BsSessionImpl {


    // 出力対象カラム情報
    public List<XdtsControlUnit> controlUnitList;

    public BcTableModel tableModel;

    // オンラインチケット関連
    public Wb1OnlineTableModel onlineTableModel; // 画面用TableModel
    public HtmlTableModel htmlTableModel;
    
    public long dataSourceId;
    // 検索結果の接続を持つセッション (閉じるときに返す)
    public DtsSession dtsSession;
    public XdtsCustomSql customSql;
    public XdtsExtractionCondition extractionCondition;
    public String title;
    
    
    

    /**
     * Only a tableModel that is an XdtsOnlineTableModel is closed here. A failure while closing it
     * is logged and not rethrown, so close() itself does not fail on it. The result's session is
     * closed after it.
     */
    @Override
   public void close() throws Exception {
        BcLogUtil.debug("WhcTicket#close:id=" + getId());
        
        controlUnitList = null;
        
        if (tableModel instanceof XdtsOnlineTableModel) {
            XdtsOnlineTableModel xdtsOnlineTableModel = (XdtsOnlineTableModel) tableModel;
            try {
                xdtsOnlineTableModel.close();
            }
            catch (Exception ex) {
                BcLogUtil.error(ex);
            }
        }
        if (dtsSession != null) {
            dtsSession.close();
        }
    }

}
