/*
 * Builds a jsTree-style navigation tree for one data-source profile under a root item supplied by
 * the caller. createTree adds up to four folders in a fixed order: extraction conditions, custom
 * SQL, tables, then views. Each folder is gated by a package-visible switch that defaults to true,
 * and a folder is skipped when its source list is empty. Conditions and custom SQL are read
 * through DAOs on the main session and nested under one node per group, while table and view names
 * come from the work connection and sit directly in their folders. Every leaf carries an
 * XdtsWebParm as userObject naming the profile, the object kind and the object id.
 */
package jp.co.talrilia.module.xdts.server;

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
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;
import jp.co.talrilia.web.jquery.jstree.JsTreeUtil;

/**
 * ディレクトリ・ツリーの作成
 * 
 */
class XdtsTreeCreator extends BcLoggableObject {

	/** テーブル表示するか(true=する) */
	boolean sw_table = true;
	/** ビュー表示するか(true=する) */
	boolean sw_view = true;
	/** SQL表示するか(true=する) */
	boolean sw_sql = true;
	/** 抽出条件表示するか(true=する) */
	boolean sw_condition = true;

	/**
	 * 階層ディレクトリーを作成
	 * 
	 * @param dtsSessionMain コネクション
	 * @param sqlConWk コネクション
	 * @param profile プロファイル
	 * @param rootTreeItem 親（ルート）
	 * @throws Exception
	 */
	public void createTree(DtsSession dtsSessionMain, SqlConnection sqlConWk,
			XdtsProfile profile, JsTreeItem rootTreeItem) throws Exception {

		// Conditions are handled first, so their folder becomes the first child this method adds
		// to the root; the other folders follow in call order.
		if (sw_condition) {
			extractionConditionList(dtsSessionMain, profile, rootTreeItem);
		}

		// Custom SQL is read through the same main session as the conditions, filtered by
		// profile.getEntityId().
		if (sw_sql) {
			sqlList(dtsSessionMain, profile, rootTreeItem);
		}

		// Tables and views are read through sqlConWk instead of the main session, and the table
		// folder is always added before the view folder.
		if (sw_table || sw_view) {
			if (sw_table) {
				tableList(sqlConWk, profile, rootTreeItem);
			}
			if (sw_view) {
				viewList(sqlConWk, profile, rootTreeItem);
			}
		}
	}

	/**
	 * group毎にツリー・アイテムを作成
	 * 
	 * @param customSqlCollection Custom SQL一覧
	 * @param extractionConditionCollection 抽出条件一覧
	 * @param parentTreeItem 親ツリー・アイテム
	 * @return Group単位で作成されたMap
	 * @throws Exception
	 */
	protected Map<String, JsTreeItem> createGroup(
			Collection<XdtsCustomSql> customSqlCollection,
			Collection<XdtsExtractionCondition> extractionConditionCollection,
			JsTreeItem parentTreeItem) throws Exception {

		// GroupでMapを作成
		Map<String, JsTreeItem> treeMap = new HashMap<String, JsTreeItem>();
		// Custom SQL entries are grouped first and conditions then join the same map, so a custom
		// SQL and a condition with the same group key share one node; for example, SQL "s1" and
		// condition "c1" both in group A give a single node A with children s1 then c1.
		for (XdtsCustomSql customSql : customSqlCollection) {
			// The group passes through BcStringUtil.toNotNull before it becomes the key, so each
			// distinct key yields exactly one group node.
			String key = BcStringUtil.toNotNull(customSql.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			// The first item of a group creates and registers its node, and later items with that
			// key reuse it.
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem treeItem = createTreeItem(customSql);
			groupTreeItem.children.add(treeItem);
		}

		for (XdtsExtractionCondition extractionCondition : extractionConditionCollection) {
			String key = BcStringUtil.toNotNull(extractionCondition.group);
			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}
			JsTreeItem treeItem = createTreeItem(extractionCondition);
			groupTreeItem.children.add(treeItem);
		}

		// Groupを親に設定
		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			// Group nodes are attached in HashMap iteration order, which follows neither the input
			// order nor any sort.
			parentTreeItem.children.add(mapEntry.getValue());
		}

		// The returned map holds the same node objects just attached, so changes made through it
		// show up under parentTreeItem.
		return treeMap;
	}

	/**
	 * テーブルのリストを作成
	 * 
	 * @param sqlConWk
	 * @param profile プロファイル
	 * @param parentTreeItem 親ツリー・アイテム
	 * @throws Exception
	 */
	protected void tableList(SqlConnection sqlConWk, XdtsProfile profile,
			JsTreeItem parentTreeItem) throws Exception {

		// テーブルのリスト　取得
		List<String> tableNameList = sqlConWk.getSqlContext().getTableNameList(sqlConWk);
		// The count is logged before the empty check, so a profile with zero tables still logs 0.
		getLogger().info("Number of tables=" + tableNameList.size());
		// With no tables the method returns before creating the folder, so the root never gets an
		// empty table folder.
		if (BcCollectionUtil.isEmpty(tableNameList)) {
			return;
		}

		// folder作成
		JsTreeItem folderTreeItem = new JsTreeItem();
		// Only the folder gets the folder icon; the table leaves leave icon unset.
		folderTreeItem.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		folderTreeItem.text = BcWords.getInstance().table;
		parentTreeItem.children.add(folderTreeItem);

		// Leaves keep the order returned by getTableNameList and are not grouped.
		for (int i = 0; i < tableNameList.size(); i++) {
			// テーブル名
			String tableName = tableNameList.get(i);

			JsTreeItem tableTreeItem = new JsTreeItem();
			tableTreeItem.text = tableName;
			XdtsWebParm xdtsWebParm = new XdtsWebParm();
			// The data source id comes from the profile here, whereas SQL and condition leaves
			// take it from each record's profileId.
			xdtsWebParm.dataSourceId = profile.getEntityId();
			xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.table;
			// The table name itself serves as schemaObjectId, so a table is identified by its
			// name.
			xdtsWebParm.schemaObjectId = tableName;
			tableTreeItem.userObject = xdtsWebParm;

			folderTreeItem.children.add(tableTreeItem);
		}
	}

	/**
	 * ビューのリストを作成
	 * 
	 * @param sqlConWk
	 * @param profile プロファイル
	 * @param parentTreeItem 親ツリー・アイテム
	 * @throws Exception
	 */
	protected void viewList(SqlConnection sqlConWk, XdtsProfile profile,
			JsTreeItem parentTreeItem) throws Exception {

		// ビューのリスト　取得
		List<String> viewNameList = sqlConWk.getSqlContext().getViewNameList(sqlConWk);
		getLogger().info("Number of views=" + viewNameList.size());
		// As with tables, an empty view list adds no folder.
		if (BcCollectionUtil.isEmpty(viewNameList)) {
			return;
		}

		// folder作成
		JsTreeItem folderTreeItem = new JsTreeItem();
		folderTreeItem.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		// The view folder label comes from SqlWords, whereas the table label comes from BcWords.
		folderTreeItem.text = SqlWords.getInstance().view;
		parentTreeItem.children.add(folderTreeItem);

		for (int i = 0; i < viewNameList.size(); i++) {
			// ビュー名
			String viewName = viewNameList.get(i);

			JsTreeItem viewTreeItem = new JsTreeItem();
			viewTreeItem.text = viewName;
			XdtsWebParm xdtsWebParm = new XdtsWebParm();
			xdtsWebParm.dataSourceId = profile.getEntityId();
			// Only schemaObjectType differs from a table leaf.
			xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.view;
			xdtsWebParm.schemaObjectId = viewName;
			viewTreeItem.userObject = xdtsWebParm;

			folderTreeItem.children.add(viewTreeItem);
		}
	}

	/**
	 * Custom SQLのリストを作成
	 * 
	 * @param dtsSessionMain コネクション
	 * @param profile プロファイル
	 * @param parentTreeItem 親ツリー・アイテム
	 * @throws Exception
	 */
	protected void sqlList(DtsSession dtsSessionMain, XdtsProfile profile,
			JsTreeItem parentTreeItem) throws Exception {

		// Custom SQLのリスト　取得
		List<XdtsCustomSql> customSqlList =
				XdtsCustomSqlDAO.getInstance().getList(dtsSessionMain, profile.getEntityId());
		getLogger().info("Number of sql=" + customSqlList.size());
		// With no custom SQL the SQL folder is not created.
		if (BcCollectionUtil.isEmpty(customSqlList)) {
			return;
		}

		// folder作成
		JsTreeItem folderTreeItem = new JsTreeItem();
		folderTreeItem.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		folderTreeItem.text = SqlWords.getInstance().sql;
		parentTreeItem.children.add(folderTreeItem);

		// This map is local to the SQL folder, so custom SQL groups here never merge with
		// condition groups.
		Map<String, JsTreeItem> treeMap = new HashMap<String, JsTreeItem>();
		for (int i = 0; i < customSqlList.size(); i++) {
			// Custom SQL
			XdtsCustomSql customSql = customSqlList.get(i);
			String key = BcStringUtil.toNotNull(customSql.group);

			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}

			JsTreeItem itemTreeItem = createTreeItem(customSql);
			groupTreeItem.children.add(itemTreeItem);
		}

		// As in createGroup, groups appear in HashMap iteration order.
		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			folderTreeItem.children.add(mapEntry.getValue());
		}
	}

	/**
	 * 抽出条件のリストを作成
	 * 
	 * @param dtsSessionMain
	 * @param profile プロファイル
	 * @param parentTreeItem 親ツリー・アイテム
	 * @throws Exception
	 */
	protected void extractionConditionList(DtsSession dtsSessionMain, XdtsProfile profile,
			JsTreeItem parentTreeItem) throws Exception {

		// 抽出条件のリスト　取得
		List<XdtsExtractionCondition> extractionConditionList =
				XdtsExtractionConditionDAO.getInstance().getList(dtsSessionMain,
						profile.getEntityId());
		getLogger().info("Number of extraction conditions=" + extractionConditionList.size());
		// With no conditions the condition folder is not created.
		if (BcCollectionUtil.isEmpty(extractionConditionList)) {
			return;
		}

		// folder作成
		JsTreeItem folderTreeItem = new JsTreeItem();
		folderTreeItem.icon = JsTreeUtil.JsTreeIcon.jstree_folder.value;
		// The condition label is converted with toPlain(), unlike the other folder labels, which
		// are used directly.
		folderTreeItem.text = BcWords.getInstance().extractionCondition.toPlain();
		parentTreeItem.children.add(folderTreeItem);

		// The grouping mirrors sqlList but is scoped to the condition folder only.
		Map<String, JsTreeItem> treeMap = new HashMap<String, JsTreeItem>();
		for (int i = 0; i < extractionConditionList.size(); i++) {
			// 抽出条件
			XdtsExtractionCondition extractionCondition = extractionConditionList.get(i);
			String key = BcStringUtil.toNotNull(extractionCondition.group);

			JsTreeItem groupTreeItem = treeMap.get(key);
			if (groupTreeItem == null) {
				groupTreeItem = new JsTreeItem();
				groupTreeItem.text = key;
				treeMap.put(key, groupTreeItem);
			}

			JsTreeItem itemTreeItem = createTreeItem(extractionCondition);
			groupTreeItem.children.add(itemTreeItem);
		}

		for (Map.Entry<String, JsTreeItem> mapEntry : treeMap.entrySet()) {
			folderTreeItem.children.add(mapEntry.getValue());
		}
	}

	/**
	 * Builds a SQL leaf: text is the SQL's name, schemaObjectId is getDataId() as a string (a data
	 * id of 42 gives "42"), and the note is copied onto the item.
	 */
	protected JsTreeItem createTreeItem(XdtsCustomSql customSql) throws Exception {
		JsTreeItem treeItem = new JsTreeItem();
		treeItem.text = customSql.name;
		XdtsWebParm xdtsWebParm = new XdtsWebParm();
		xdtsWebParm.dataSourceId = customSql.profileId;
		xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.sql;
		xdtsWebParm.schemaObjectId = String.valueOf(customSql.getDataId());
		treeItem.userObject = xdtsWebParm;
		treeItem.note = customSql.note;
		return treeItem;
	}

	/**
	 * Builds a condition leaf the same way, but uses the id field and the condition object type.
	 */
	protected JsTreeItem createTreeItem(XdtsExtractionCondition extractionCondition)
			throws Exception {
		JsTreeItem treeItem = new JsTreeItem();
		treeItem.text = extractionCondition.name;
		XdtsWebParm xdtsWebParm = new XdtsWebParm();
		xdtsWebParm.dataSourceId = extractionCondition.profileId;
		xdtsWebParm.schemaObjectType = XdtsConstants.SchemaObjectType.condition;
		xdtsWebParm.schemaObjectId = String.valueOf(extractionCondition.id);
		treeItem.userObject = xdtsWebParm;
		treeItem.note = extractionCondition.note;
		return treeItem;
	}

}
