/*
 * Adapts a JDBC ResultSet to the ScfOnlineTableModel table. setResultSet chooses a loading
 * strategy from the cursor type. A forward-only cursor is read eagerly into a row list. A
 * scrollable cursor is only counted, and rows are fetched on demand through loadRow(int). close
 * releases the cursor.
 */
package jp.co.talrilia.module.xdts.web;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.scf4.table.ScfOnlineTableModel;

/**
 * 
 * SQLのRESULTSETをあつかう
 *
 */
public class XdtsOnlineTableModel extends ScfOnlineTableModel
        implements AutoCloseable {

    private ResultSet rs = null;

    public ResultSet geResultSet() {
        return rs;
    }

    public void setResultSet(ResultSet rs) throws Exception {
        this.rs = rs;
        int rowCount = 0;
        // A forward-only cursor cannot be repositioned later, so every row is read now, with
        // progress logged every 1000 rows.
        if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            BcLogUtil.info("setResultSet:TYPE_FORWARD_ONLY");
            List<List> rowList = new ArrayList<>();
            while (rs.next()) {
                rowCount++;
                if ((rowCount % 1000) == 0) {
                    BcLogUtil.info(new StringBuilder()
                            .append("rowCount=")
                            .append(BcNumberUtil.toString(rowCount))
                            .toString());
                }
                List row = loadRow(rs);
                rowList.add(row);
            }
            addRowList(rowList);
        } else {
            // For a scrollable cursor, moving to the last row gives the row count; an empty result
            // makes last() return false, so the count stays 0.
            if (rs.last()) {
                rowCount = rs.getRow();
            }
            setRowCount(rowCount);
        }
    }

    @Override
    protected List loadRow(int rowId) {
        try {
            // Random access needs a scrollable cursor; with forward-only, rows were already loaded
            // by setResultSet, so this returns null.
            if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                // スクロールは出来ない
                BcLogUtil.error("loadRow:rs.getType()=TYPE_FORWARD_ONLY");
                return null;
            }
            // rowId is zero-based while JDBC rows start at 1, so row 0 is read with absolute(1).
            rs.absolute(rowId + 1);
            List row = loadRow(rs);
            return row;
        } catch (Exception ex) {
            BcLogUtil.error(ex);
        }
        return null;
    }

    protected List loadRow(ResultSet rs) throws Exception {
        List row = new ArrayList<>();
        // Reads every column of the cursor's current row by its 1-based JDBC index, in column
        // order.
        for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
            int columnIndex = i + 1;
            Object value = rs.getObject(columnIndex);
            row.add(value);
        }
        return row;
    }

    /**
     * CLOSE
     */
    @Override
    public void close() throws Exception {
        BcLogUtil.debug(new StringBuilder()
                .append("XdtsOnlineTableModel#close:rs=")
                .append(rs)
                .toString());
        // A cursor that is already closed is left alone, and the field keeps its reference in that
        // case.
        if (rs != null && rs.isClosed() == false) {
            rs.close();
            rs = null;
        }
    }
}
