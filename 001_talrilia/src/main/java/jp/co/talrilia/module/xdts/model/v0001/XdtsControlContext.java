/*
 * Serializable holder describing one input control of a query: the column it targets, its SQL type
 * id, display name, control type, size, pattern match, CSV options, default value and order on the
 * edit screen, plus the values entered for it.
 */
package jp.co.talrilia.module.xdts.model.v0001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.sql.SqlConstants;

/** コントロールコンテキスト。 */
@SuppressWarnings("javadoc")
public class XdtsControlContext implements Serializable {
    private static final long serialVersionUID = -2187176820539729259L;
    public String name;
    public XdtsConstants.ContextType contextType;
    public String tableColumnName;
    public int sqlTypeId;
    public String displayName;
    public boolean isAnd;
    public XdtsConstants.ControlType controlType;
    public int columnCount;
    public int rowCount;
    public SqlConstants.PatternMatch patternMatch;

    /** 選択肢 (csv) */
    public String options;
    public String defaultValue;

    public String description;

    public List<String> inputValueList;

    /** 編集画面での表示順 */
    public int displayOrder;

    public XdtsControlContext() {
        // Calling clear here means inputValueList is never null after construction.
        clear();
    }

    /**
     * クリアする。
     */
    public void clear() {
        inputValueList = new ArrayList<>();
    }
}
