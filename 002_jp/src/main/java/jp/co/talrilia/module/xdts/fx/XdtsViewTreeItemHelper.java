/*
 * Reuses the table helper for views: only the object type sent to the server, the folder name and
 * the item icon differ, so loading and menus behave the same.
 */
package jp.co.talrilia.module.xdts.fx;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.module.xdts.common.XdtsConstants;

/**
 * スキーマの下のビューのフォルダとビュー。メニューはテーブルと同じ。
 */
class XdtsViewTreeItemHelper extends XdtsTableTreeItemHelper {

	@Override
	protected XdtsConstants.SchemaObjectType getSchemaObjectType() {
		return XdtsConstants.SchemaObjectType.view;
	}

	@Override
	protected String getFolderName() {
		return BcWords.getInstance().view;
	}

	@Override
	protected String getIconName() {
		return "table_view_64x64.png";
	}
}
