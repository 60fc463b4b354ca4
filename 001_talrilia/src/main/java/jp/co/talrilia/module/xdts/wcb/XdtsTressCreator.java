/*
 * Builds a jsTree item tree of what a profile offers for searching. Under a root named after the
 * profile sit folder items for its custom SQL and extraction conditions, then group items keyed by
 * group name, then leaf items carrying an XdtsWebParm with the profile and the object's kind and
 * id. createTree reads both lists through the main session, SQL folder first. tableList and
 * viewList read table and view names through a second session into flat folders with no groups.
 * createGroup merges both record kinds into one set of groups under a given parent.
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
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.dao.XdtsCustomSqlDAO;
import jp.co.talrilia.module.xdts.dao.XdtsExtractionConditionDAO;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;
import jp.co.talrilia.web.jquery.jstree.JsTreeUtil;

/**
 * Declares no fields of its own, so one instance can build trees for any number of profiles.
 */
class XdtsTressCreator extends BcLoggableObject {

	public XdtsTressCreator() {
		super();
	}

	/**************************************************************************
	 * JsTreeItem Builder
	 **************************************************************************/

	/**
	 * ツリー作成
	 * 
	 * @param dtsSessionMain
	 * @param dtsSessionWk
	 * @param profile
	 * @return
	 * @throws Exception
	 */
	public JsTreeItem createTree(DtsSession dtsSessionMain, DtsSession dtsSessionWk, XdtsProfile profile) throws Exception {

		// A folder is added only for a list that has entries, so the root ends with zero, one or
		// two children, with SQL first.
		JsTreeItem rootTreeItem = new JsTreeItem();
		rootTreeItem.text = profile.name;
		rootTreeItem.note = profile.note;

		sqlList(dtsSessionMain, profile, rootTreeItem);
		extractionConditionList(dtsSessionMain, profile, rootTreeItem);

		return rootTreeItem;
	}

	/**
	 * グループ作成
	 * 
	 * @param customSqlCollection
	 * @param extractionConditionCollection
	 * @param parentTreeItem
	 * @return
	 * @throws Exception
	 */
	protected Map<String, JsTreeItem> createGroup(Collection<XdtsCustomSql> customSqlCollection, Collection<XdtsExtractionCondition> extractionConditionCollection,
			JsTreeItem parentTreeItem)
			throws Exception {

		// One map spans both loops, so a custom SQL and an extraction condition with the same
		// group name land in the same group item, SQL entries first.
		Map<String, JsTreeItem> treeMap = new HashMap<>();

		for (XdtsCustomSql customSql : customSqlCollection) {
			// toNotNull gives null groups a non-null key, so all ungrouped records share one group
			// item whose text is that key.
			String key = BcStringUtil.toNotNull(customSql.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem childTreeItem = createTreItem(customSql);
			groupTreeItem.children.add(childTreeItem);
		}

		for (XdtsExtractionCondition extractionCondition : extractionConditionCollection) {
			String key = BcStringUtil.toNotNull(extractionCondition.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem childTreeItem = createTreItem(extractionCondition);
			groupTreeItem.children.add(childTreeItem);
		}

		// Groups join the parent in HashMap iteration order, which is unspecified and need not
		// match input order; items inside a group keep input order.
		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			parentTreeItem.children.add(mapEntry.getValue());
		}

		// The map is returned so a caller can reach each group item by name.
		return treeMap;
	}

	/**
	 * アイテム作成
	 * 
	 * @param customSql
	 * @return
	 * @throws Exception
	 */
	protected JsTreeItem createTreItem(XdtsCustomSql customSql) throws Exception {
		JsTreeItem treeItem = new JsTreeItem();
		treeItem.text = customSql.name;
		
		// dataSourceId stays at its default 0, and the object id is the record's data id as text,
		// so data id 42 becomes "42".
		XdtsWebParm xdtsWebParm = new XdtsWebParm();
		xdtsWebParm.profileId = customSql.profileId;
		xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.sql;
		xdtsWebParm.schemaObjectId = String.valueOf(customSql.getDataId());
		
		treeItem.userObject = xdtsWebParm;
		treeItem.note = customSql.note;
		return treeItem;
	}

	/**
	 * アイテム作成
	 * 
	 * @param extractionCondition
	 * @return
	 * @throws Exception
	 */
	protected JsTreeItem createTreItem(XdtsExtractionCondition extractionCondition) throws Exception {
		JsTreeItem treeItem = new JsTreeItem();
		treeItem.text = extractionCondition.name;
		
		XdtsWebParm xdtsWebParm = new XdtsWebParm();
		xdtsWebParm.profileId = extractionCondition.profileId;
		xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.condition;
		// Extraction conditions use their id field rather than getDataId, and are marked as
		// condition rather than sql.
		xdtsWebParm.schemaObjectId = String.valueOf(extractionCondition.id);
		
		treeItem.userObject = xdtsWebParm;
		treeItem.note = extractionCondition.note;
		return treeItem;
	}

	/**
	 * SQL一覧作成
	 * 
	 * @param dtsSessionMain
	 * @param profile
	 * @param treeItemRoot
	 * @throws Exception
	 */
	protected void sqlList(DtsSession dtsSessionMain, XdtsProfile profile, JsTreeItem treeItemRoot) throws Exception {

		List<XdtsCustomSql> customSqlList = XdtsCustomSqlDAO.getInstance().getList(dtsSessionMain, profile.getDataId());
		// An empty list returns before any folder is added, so the root gains no SQL folder.
		if (BcCollectionUtil.isEmpty(customSqlList)) {
			return;
		}

		JsTreeItem sqlTreeFolder = new JsTreeItem();
		sqlTreeFolder.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		// The label is the SqlWords sql word followed by the count in parentheses, so three
		// records give that word plus "(3)".
		sqlTreeFolder.text = String.format(SqlWords.getInstance().sql + "(%d)", customSqlList.size());
		treeItemRoot.children.add(sqlTreeFolder);

		Map<String, JsTreeItem> treeMap = new HashMap<>();

		// Records are grouped as in createGroup, but only among custom SQL and with a map local to
		// this folder.
		for (int i = 0; i < customSqlList.size(); i++) {
			XdtsCustomSql customSql = customSqlList.get(i);

			String key = BcStringUtil.toNotNull(customSql.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem childTreeItem = createTreItem(customSql);
			groupTreeItem.children.add(childTreeItem);
		}

		// As in createGroup, group order follows the HashMap rather than the DAO list.
		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			sqlTreeFolder.children.add(mapEntry.getValue());
		}
	}

	/**
	 * 抽出条件一覧作成
	 * 
	 * @param dtsSessionMain
	 * @param profile
	 * @param treeItemRoot
	 * @throws Exception
	 */
	protected void extractionConditionList(DtsSession dtsSessionMain, XdtsProfile profile, JsTreeItem treeItemRoot) throws Exception {

		List<XdtsExtractionCondition> extractionConditionList = XdtsExtractionConditionDAO.getInstance().getList(dtsSessionMain, profile.getDataId());
		// With no extraction conditions no folder is added. With five, the label is the BcWords
		// word plus "(5)" and groups are built as for SQL.
		if (BcCollectionUtil.isEmpty(extractionConditionList)) {
			return;
		}

		JsTreeItem extractionConditionTreeFolder = new JsTreeItem();
		extractionConditionTreeFolder.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		extractionConditionTreeFolder.text = String.format(BcWords.getInstance().extractionCondition + "(%d)", extractionConditionList.size());
		treeItemRoot.children.add(extractionConditionTreeFolder);

		Map<String, JsTreeItem> treeMap = new HashMap<>();
		
		for (int i = 0; i < extractionConditionList.size(); i++) {
			XdtsExtractionCondition extractionCondition = extractionConditionList.get(i);

			String key = BcStringUtil.toNotNull(extractionCondition.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem childTreeItem = createTreItem(extractionCondition);
			groupTreeItem.children.add(childTreeItem);
		}

		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			extractionConditionTreeFolder.children.add(mapEntry.getValue());
		}
	}

	/**
	 * TABLE一覧作成
	 * 
	 * @param dtsSessionWk
	 * @param profile
	 * @param treeItemRoot
	 * @throws Exception
	 */
	protected void tableList(DtsSession dtsSessionWk, XdtsProfile profile, JsTreeItem treeItemRoot) throws Exception {

		// Names come from the work session's SQL context over that session's connection. There is
		// no empty check here, so zero tables still add a folder labelled with "(0)".
		List<String> tableNameList = dtsSessionWk.getSqlContext().getTableNameList(dtsSessionWk.getConnection());

		JsTreeItem tableTreeFolder = new JsTreeItem();
		tableTreeFolder.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		tableTreeFolder.text = String.format(BcWords.getInstance().table + "(%d)", tableNameList.size());
		treeItemRoot.children.add(tableTreeFolder);

		for (int i = 0; i < tableNameList.size(); i++) {
			String tableName = tableNameList.get(i);

			JsTreeItem tableTreeItem = new JsTreeItem();
			tableTreeItem.text = tableName;
			
			XdtsWebParm xdtsWebParm = new XdtsWebParm();
			// Table leaves take profileId from the profile's data id, whereas SQL and condition
			// leaves copy it from their own record.
			xdtsWebParm.profileId = profile.getDataId();
			xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.table;
			// The table name itself is the object id, and tables are listed flat in the order
			// returned, with no group level and no note.
			xdtsWebParm.schemaObjectId = tableName;
			
			tableTreeItem.userObject = xdtsWebParm;
			tableTreeFolder.children.add(tableTreeItem);
		}
	}

	/**
	 * VIEW一覧作成
	 * 
	 * @param dtsSessionWk
	 * @param profile
	 * @param treeItemRoot
	 * @throws Exception
	 */
	protected void viewList(DtsSession dtsSessionWk, XdtsProfile profile, JsTreeItem treeItemRoot) throws Exception {

		// Views follow the same flat scheme as tables under the view word. For example, two views
		// give that word plus "(2)", and a zero-count folder is still added.
		List<String> viewNameList = dtsSessionWk.getSqlContext().getViewNameList(dtsSessionWk.getConnection());

		JsTreeItem viewTreeFolder = new JsTreeItem();
		viewTreeFolder.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		viewTreeFolder.text = String.format(SqlWords.getInstance().view + "(%d)", viewNameList.size());
		treeItemRoot.children.add(viewTreeFolder);

		for (int i = 0; i < viewNameList.size(); i++) {
			String viewName = viewNameList.get(i);

			JsTreeItem viewTreeItem = new JsTreeItem();
			viewTreeItem.text = viewName;

			XdtsWebParm xdtsWebParm = new XdtsWebParm();
			xdtsWebParm.profileId = profile.getDataId();
			xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.view;
			// Each view leaf is marked as view, with the view name as its id.
			xdtsWebParm.schemaObjectId = viewName;
			viewTreeItem.userObject = xdtsWebParm;

			viewTreeFolder.children.add(viewTreeItem);
		}
	}

}
