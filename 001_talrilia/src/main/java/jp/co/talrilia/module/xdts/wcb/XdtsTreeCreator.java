/*
 * Builds a jsTree node hierarchy for one profile: a root named after the profile, then optional
 * folders of extraction conditions, custom SQL, tables and views, whose leaves carry an
 * XdtsWebParm naming the data source, object type and object id. Conditions and SQL are read
 * through DAOs on the caller's main session, while tables and views are read from a second session
 * created from the profile's session factory and closed in a finally block. The four public
 * switches pick which folders are built and are read only inside createTree, so they must be set
 * before it is called. Failures while listing tables or views become error leaf nodes instead of
 * propagating. Grouped nodes are collected in a HashMap, so the order of sibling group nodes is
 * not defined.
 */
package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.dao.XdtsCustomSqlDAO;
import jp.co.talrilia.module.xdts.dao.XdtsExtractionConditionDAO;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;
import jp.co.talrilia.web.jquery.jstree.JsTreeUtil;

/**
 * Instances hold no state but the four switch fields, so one configured instance can build trees
 * for several profiles in turn.
 */
class XdtsTreeCreator extends BcLoggableObject {

    /** Extraction Condition */
    public boolean sw_condition = true;
    /** SQL */
    public boolean sw_sql = true;
    /** TABLE */
    public boolean sw_table = true;
    /** VIEW */
    public boolean sw_view = true;

    public XdtsTreeCreator() {
    }

    /**
     * ツリーを作成
     */
    public JsTreeItem createTree(DtsSession conMain, XdtsProfile profile) throws Exception {
        // Folders are appended to the root in a fixed order: conditions, then SQL, then tables,
        // then views, each only when its switch is on and, for conditions, SQL and views, only
        // when something was found.
        JsTreeItem rootTreeItem = new JsTreeItem();
        rootTreeItem.text = profile.name;
        rootTreeItem.note = profile.note;

        if (sw_condition) {
            extractionConditionList(conMain, profile, rootTreeItem);
        }

        if (sw_sql) {
            sqlList(conMain, profile, rootTreeItem);
        }

        // One working session serves both the table and the view listing, and it is opened only
        // when at least one of them is wanted.
        if (sw_table || sw_view) {
            DtsSession conWk = null;
            try {
                // Any exception from the factory lookup or from createSession reaches the outer
                // catch below, so neither listing runs and the root gets a single node holding the
                // exception message.
                DtsSessionFactory sessionFactory = XdtsSessionFactoryManager.getInstance()
                        .getSessionFactory(conMain, profile.getEntityId(), true);
                conWk = sessionFactory.createSession(this);

                // テーブルリスト作成
                if (sw_table) {
                    // Each listing has its own try so that a table failure still lets the view
                    // listing run; for example, if getTableNameList throws, the root gets the
                    // TABLE error node and then any view folder.
                    try {
                        tableList(conWk, profile, rootTreeItem);
                    } catch (Exception e) {
                        getLogger().error(e);
                        // エラー文字列を表示
                        JsTreeItem item = new JsTreeItem();
                        item.text = "TABLE(ERROR:取得出来ませんでした)";
                        rootTreeItem.children.add(item);
                    }
                }

                // ビューリスト作成
                if (sw_view) {
                    try {
                        viewList(conWk, profile, rootTreeItem);
                    } catch (Exception e) {
                        getLogger().error(e);
                        // エラー文字列を表示
                        JsTreeItem item = new JsTreeItem();
                        item.text = "VIEW(ERROR:取得出来ませんでした)";
                        rootTreeItem.children.add(item);
                    }
                }
            } catch (Exception e) {
                // This catch also receives failures from the session setup, where no folder has
                // been added yet, and shows the raw exception message as the node text.
                getLogger().error(e);
                // エラー文字列を表示
                JsTreeItem item = new JsTreeItem();
                item.text = e.getMessage();
                rootTreeItem.children.add(item);
            } finally {
                // conWk stays null when setup failed before the session existed; only a session
                // that was actually created is closed here.
                if (conWk != null) {
                    conWk.close();
                }
            }
        }

        return rootTreeItem;
    }

    /**
     * Merges SQL entries and extraction conditions into shared group nodes keyed by their group
     * name after BcStringUtil.toNotNull, SQL items first; for example, an SQL and a condition that
     * both have group "A" end up under one "A" node in that order. The map is returned so the
     * caller can reach the group nodes.
     */
    protected Map<String, JsTreeItem> createGroup(Collection<XdtsCustomSql> sqlCollection, Collection<XdtsExtractionCondition> conditionCollection, JsTreeItem parentItem)
            throws Exception {
        Map<String, JsTreeItem> groupItemMap = new HashMap<String, JsTreeItem>();
        for (XdtsCustomSql model : sqlCollection) {
            String group = BcStringUtil.toNotNull(model.group);
            JsTreeItem groupItem = groupItemMap.get(group);
            if (groupItem == null) {
                groupItem = new JsTreeItem();
                groupItem.text = group;
                groupItemMap.put(group, groupItem);
            }

            JsTreeItem item = createTreItem(model);
            groupItem.children.add(item);
        }
        for (XdtsExtractionCondition model : conditionCollection) {
            String group = BcStringUtil.toNotNull(model.group);
            JsTreeItem groupItem = groupItemMap.get(group);
            if (groupItem == null) {
                groupItem = new JsTreeItem();
                groupItem.text = group;
                groupItemMap.put(group, groupItem);
            }

            JsTreeItem item = createTreItem(model);
            groupItem.children.add(item);
        }

        // Group nodes are attached only after every item is placed, and HashMap iteration gives
        // them no stable order under the parent.
        for (Map.Entry<String, JsTreeItem> entry : groupItemMap.entrySet()) {
            parentItem.children.add(entry.getValue());
        }

        return groupItemMap;
    }

    /**
     * Unlike the view, SQL and condition listings, this one adds its folder even when the list is
     * empty, so an empty schema shows a count of zero.
     */
    protected void tableList(DtsSession conWk, XdtsProfile profile, JsTreeItem parentItem) throws Exception {
        List<String> list = conWk.getSqlContext().getTableNameList(conWk.getConnection());
        JsTreeItem tableNameItems = new JsTreeItem();
        tableNameItems.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
        // The label is the localized word followed by the count; for example, 3 table names give
        // the word then "(3)".
        tableNameItems.text = String.format(BcWords.getInstance().table + "(%d)", list.size());
        parentItem.children.add(tableNameItems);
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i);
            JsTreeItem tableItem = new JsTreeItem();
            tableItem.text = name;
            // The leaf's data source id comes from the profile, and the table name itself serves
            // as the object id.
            XdtsWebParm xwp = new XdtsWebParm();
            xwp.dataSourceId = profile.getEntityId();
            xwp.schemaObjectType = XdtsConstants.SchemaObjectType.table;
            xwp.schemaObjectId = name;
            tableItem.userObject = xwp;
            tableNameItems.children.add(tableItem);
        }
    }

    /**
     * Returns without adding anything when no view names come back, so the tree then has no view
     * folder at all.
     */
    protected void viewList(DtsSession conWk, XdtsProfile profile, JsTreeItem parentItem) throws Exception {
        List<String> list = conWk.getSqlContext().getViewNameList(conWk.getConnection());
        if (BcCollectionUtil.isEmpty(list)) {
            return;
        }

        JsTreeItem viewNameItems = new JsTreeItem();
        viewNameItems.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
        viewNameItems.text = String.format(SqlWords.getInstance().view + "(%d)", list.size());
        parentItem.children.add(viewNameItems);
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i);
            JsTreeItem viewItem = new JsTreeItem();
            viewItem.text = name;
            XdtsWebParm xwp = new XdtsWebParm();
            xwp.dataSourceId = profile.getEntityId();
            xwp.schemaObjectType = XdtsConstants.SchemaObjectType.view;
            xwp.schemaObjectId = name;
            viewItem.userObject = xwp;
            viewNameItems.children.add(viewItem);
        }
    }

    /**
     * Loads the custom SQL stored for the profile's entity id; with none, no SQL folder is added.
     */
    protected void sqlList(DtsSession conMain, XdtsProfile profile, JsTreeItem parentItem) throws Exception {
        List<XdtsCustomSql> sqlList = XdtsCustomSqlDAO.getInstance().getList(conMain, profile.getEntityId());
        if (BcCollectionUtil.isEmpty(sqlList)) {
            return;
        }

        JsTreeItem sqlItems = new JsTreeItem();
        sqlItems.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
        // The count is the number of SQL entries, not groups; for example, 5 entries in 2 groups
        // give "(5)" over two group nodes.
        sqlItems.text = String.format(SqlWords.getInstance().sql + "(%d)", sqlList.size());
        parentItem.children.add(sqlItems);

        Map<String, JsTreeItem> groupItemMap = new HashMap<String, JsTreeItem>();
        // Same grouping as createGroup, but only over SQL entries, with each group node's children
        // in list order.
        for (int i = 0; i < sqlList.size(); i++) {
            XdtsCustomSql model = sqlList.get(i);
            String group = BcStringUtil.toNotNull(model.group);
            JsTreeItem groupItem = groupItemMap.get(group);
            if (groupItem == null) {
                groupItem = new JsTreeItem();
                groupItem.text = group;
                groupItemMap.put(group, groupItem);
            }

            JsTreeItem item = createTreItem(model);
            groupItem.children.add(item);
        }

        for (Map.Entry<String, JsTreeItem> entry : groupItemMap.entrySet()) {
            sqlItems.children.add(entry.getValue());
        }
    }

    /**
     * 抽出条件リスト作成
     */
    protected void extractionConditionList(DtsSession conMain, XdtsProfile profile, JsTreeItem parentItem) throws Exception {
        // Conditions are loaded by the profile's entity id on the main session, not on the working
        // session used for tables and views.
        List<XdtsExtractionCondition> extractionConditionList = XdtsExtractionConditionDAO.getInstance().getList(conMain, profile.getEntityId());
        if (BcCollectionUtil.isEmpty(extractionConditionList)) {
            return;
        }

        JsTreeItem itemExtractionCond = new JsTreeItem();
        itemExtractionCond.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
        itemExtractionCond.text = String.format(BcWords.getInstance().extractionCondition + "(%d)", extractionConditionList.size());
        parentItem.children.add(itemExtractionCond);

        // Groups conditions by name the same way as the SQL listing; a group node is created the
        // first time its name is seen.
        Map<String, JsTreeItem> groupItemMap = new HashMap<String, JsTreeItem>();
        for (int i = 0; i < extractionConditionList.size(); i++) {
            XdtsExtractionCondition model = extractionConditionList.get(i);
            String group = BcStringUtil.toNotNull(model.group);
            JsTreeItem groupItem = groupItemMap.get(group);
            if (groupItem == null) {
                groupItem = new JsTreeItem();
                groupItem.text = group;
                groupItemMap.put(group, groupItem);
            }

            JsTreeItem item = createTreItem(model);
            groupItem.children.add(item);
        }

        for (Map.Entry<String, JsTreeItem> entry : groupItemMap.entrySet()) {
            itemExtractionCond.children.add(entry.getValue());
        }
    }

    /**
     * SQL用ツリーを作成
     */
    protected JsTreeItem createTreItem(XdtsCustomSql model) throws Exception {
        // The data source id is taken from the SQL model itself rather than from the profile, and
        // the object id is its data id as text.
        JsTreeItem item = new JsTreeItem();
        item.text = model.name;

        XdtsWebParm xwp = new XdtsWebParm();
        xwp.dataSourceId = model.dataSourceId;
        xwp.schemaObjectType = XdtsConstants.SchemaObjectType.sql;
        xwp.schemaObjectId = String.valueOf(model.getDataId());
        item.userObject = xwp;
        item.note = model.note;
        return item;
    }

    /**
     * 抽出条件用ツリーを作成
     */
    protected JsTreeItem createTreItem(XdtsExtractionCondition model) throws Exception {
        JsTreeItem item = new JsTreeItem();
        item.text = model.name;

        XdtsWebParm xwp = new XdtsWebParm();
        xwp.dataSourceId = model.dataSourceId;
        xwp.schemaObjectType = XdtsConstants.SchemaObjectType.condition;
        // Conditions are identified by their id field as text, with the object type set to
        // condition so they can be told apart from SQL leaves that share an id.
        xwp.schemaObjectId = String.valueOf(model.id);
        item.userObject = xwp;
        item.note = model.note;
        return item;
    }

}
