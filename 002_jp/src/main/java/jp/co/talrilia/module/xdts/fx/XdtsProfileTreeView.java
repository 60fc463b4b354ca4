/*
 * Builds a data source tree whose root, named after the profile, holds the subtrees of a fixed
 * list of helpers. For each helper the constructor runs setup, setProfile and refresh, then
 * attaches the subtree, so every branch is loaded from the server before the tree is shown. The
 * helper fields are package-visible, so XdtsProfilePane can refresh a single branch.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.tree.FxTreeFolder;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.tree.FxTreeView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 接続したデータソースのオブジェクトツリー: スキーマ (テーブル、ビュー)、保存したSQL、抽出条件。
 */
public class XdtsProfileTreeView extends FxTreeView {

	/** このツリーを置くウィンドウ */
	final XdtsProfilePane profilePane;
	/** スキーマ */
	final XdtsSchemaTreeItemHelper schemaTreeItemHelper = new XdtsSchemaTreeItemHelper();
	/** 保存したSQL */
	final XdtsCustomSqlTreeItemHelper customSqlTreeItemHelper = new XdtsCustomSqlTreeItemHelper();
	/** 抽出条件 */
	final XdtsExtractionConditionTreeItemHelper extractionConditionTreeItemHelper = new XdtsExtractionConditionTreeItemHelper();

	@SuppressWarnings("unchecked")
	public XdtsProfileTreeView(XdtsProfilePane profilePane, XdtsProfile profile, SqlContext sqlContext, DtsWordManager wordManager) throws Exception {
		this.profilePane = profilePane;
		// The root is expanded so its branch folders show at once.
		FxTreeItem rootTreeItem = new FxTreeItem(null);
		rootTreeItem.setValue(new FxTreeFolder(profile.name));
		rootTreeItem.setGraphic(FxImageHelper.createImageView_icon("db_64x64.png"));
		rootTreeItem.setExpanded(true);
		for (XdtsProfileTreeItemHelper helper : getHelperList()) {
			// 子ヘルパーは setup で揃うので、プロファイルはその後に渡す (子へも渡る)
			helper.setup(this);
			helper.setProfile(profile, sqlContext, wordManager, this);
			// This is the first load of the branch; an exception here aborts the constructor and
			// with it the window.
			helper.refresh();
			rootTreeItem.getChildren().add(helper.getSubTreeItem());
		}
		setRoot(rootTreeItem);
	}

	/** ルートの下のヘルパー (並び順) */
	List<XdtsProfileTreeItemHelper> getHelperList() {
		// This order is the order of the root's children: schema, saved SQL, extraction
		// conditions.
		List<XdtsProfileTreeItemHelper> list = new ArrayList<XdtsProfileTreeItemHelper>();
		list.add(schemaTreeItemHelper);
		list.add(customSqlTreeItemHelper);
		list.add(extractionConditionTreeItemHelper);
		return list;
	}
}
