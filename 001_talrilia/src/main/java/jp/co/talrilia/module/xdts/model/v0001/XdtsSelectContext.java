/*
 * Serializable data for one SELECT statement: the original query text, its columns, its FROM,
 * WHERE and HAVING parts as XdtsSelectElemet, GROUP BY and ORDER BY text, a parsed where clause,
 * ordering entries, the control contexts feeding the query, and row limit and offset.
 */
package jp.co.talrilia.module.xdts.model.v0001;

import java.io.Serializable;
import java.util.List;

import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectColumn;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectElemet;
import jp.co.talrilia.sql.model.SqlWhereQuery;

/** Select用データ。 */
@SuppressWarnings("javadoc")
public class XdtsSelectContext implements Serializable {
    private static final long serialVersionUID = 6583329532768828584L;
    public int id;
    public String queryOrign;
    public List<XdtsSelectColumn> selectColumnList;
    public XdtsSelectElemet from;
    public XdtsSelectElemet whereBase;
    public String groupBy;
    public XdtsSelectElemet having;
    public String orderBy;
    public SqlWhereQuery wherecClauseSql;
    public List<MmdIndex> orderByList;
    public List<XdtsControlContext> controlContextList;
    public long rowLimit;
    public long rowOffset;
}
