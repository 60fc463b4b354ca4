package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.List;

import jp.co.talrilia.base.mmd.MmdIndex;

/**
 * Select用データ。
 *
 */
public class XdtsSelectContext implements Serializable {
    /**
     * The value matches the v0001 class of the same simple name. Java serialization also compares
     * the full class name, so streams of the two classes are still not interchangeable.
     */
    private static final long serialVersionUID = 6583329532768828584L;

    /** ID */
    public int id;
    /**元ｓｑｌ*/
    public String queryOrign;
    /**カラムのリスト情報*/
    public List<XdtsSelectColumn> selectColumnList;
    /**fromのsql情報*/
    public XdtsSelectElemet from;
    /**whereのsql情報*/
    public XdtsSelectElemet whereBase;
    /**groupbyのsql*/
    public String groupBy;
    /**havingのsql*/
    public XdtsSelectElemet having;
    /**OrderBy*/
    public String orderBy;

    /**wherec句のsql文 (画面の入力から作る。設定されていれば XdtsQueryCreator はコントロールの値の代わりにこれと orderBy, rowLimit を使う)*/
    public XdtsWhere wherecClauseSql;

    /** orderbyの条件 */
    public List<MmdIndex> orderByList;
    /** コントロールコンテキストリスト */
    public List<XdtsControlContext> controlContextList;

    /** select limit句 */
    public long rowLimit;
    /** select offset句 */
    public long rowOffset;

}
