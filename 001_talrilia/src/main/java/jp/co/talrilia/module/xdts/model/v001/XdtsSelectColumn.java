/*
 * Serializable description of one selected column: its source element, its alias and its position
 * among the columns.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;

/**
 * 項目情報。
 *
 */
public class XdtsSelectColumn implements Serializable {
    private static final long serialVersionUID = 3010773389542418467L;
    /** 項目名 */
    public XdtsSelectElemet tableColumnName;
    /** エイリアス */
    public String alias;

    /** カラム順 */
    public int order;
}
