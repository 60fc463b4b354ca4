/*
 * Base class for the nodes of a data source tree. setProfile hands each helper the profile, SQL
 * context, word manager and owning tree. refresh by default walks the child helpers and refreshes
 * each one, and subclasses override it to reload their own items.
 */
package jp.co.talrilia.module.xdts.fx;

import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.tree.FxTreeItemHelperImpl;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 接続したデータソースのツリー (XdtsProfileTreeView) の一部を作るヘルパーの基底。
 * データソースのプロファイル、SQLコンテキスト、単語マネージャを持ち、refresh で自分の下を読み直す。
 */
class XdtsProfileTreeItemHelper extends FxTreeItemHelperImpl {

	/** プロファイル */
	protected XdtsProfile profile;
	/** データソースのSQLコンテキスト */
	protected SqlContext sqlContext;
	/** データソースの単語マネージャ (論理名) */
	protected DtsWordManager wordManager;
	/** ツリー */
	protected XdtsProfileTreeView profileTreeView;

	public void setProfile(XdtsProfile profile, SqlContext sqlContext, DtsWordManager wordManager, XdtsProfileTreeView profileTreeView)
			throws Exception {
		this.profile = profile;
		this.sqlContext = sqlContext;
		this.wordManager = wordManager;
		this.profileTreeView = profileTreeView;
	}

	/** データソースID */
	protected long getDataSourceId() {
		// Valid only after setProfile; before that, profile is null and this throws.
		return profile.getDataId();
	}

	/**
	 * 自分の下を読み直す。標準では子ヘルパーを読み直す。
	 */
	public void refresh() throws Exception {
		// Every child helper must be an XdtsProfileTreeItemHelper, or the cast throws
		// ClassCastException.
		for (FxTreeItemHelperImpl child : childTreeItemHelperList) {
			((XdtsProfileTreeItemHelper) child).refresh();
		}
	}
}
