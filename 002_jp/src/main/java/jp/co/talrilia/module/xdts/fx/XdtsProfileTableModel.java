/*
 * Table model that exposes profileList as rows, maps each column index to one profile field, and
 * turns the stored product ID into a product name by searching SqlConstants.DatabaseProduct.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.sql.SqlConstants;

/**
 * プロファイルのリスト (profileList) を行とするテーブルモデル。列は XdtsUtil.createDataSourceTableColumnModel
 * の順: 0 データソースID (Long)、1 名前、2 製品名、3 URL、4 ユーザ、5 メモ。
 */
@SuppressWarnings("serial")
class XdtsProfileTableModel extends BcTableModel {

	/** 行のプロファイル */
	List<XdtsProfile> profileList = new ArrayList<>();

	public XdtsProfileTableModel() throws Exception {
		super(XdtsUtil.createDataSourceTableColumnModel(false));
	}

	@Override
	public int getRowCount() {
		return profileList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex must lie within profileList; out of range, List.get throws.
		XdtsProfile profile = profileList.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return Long.valueOf(profile.getEntityId());
		case 1:
			return profile.name;
		case 2:
			// 製品IDを製品名にする (未接続のプロファイルは空)
			for (SqlConstants.DatabaseProduct product : SqlConstants.DatabaseProduct.values()) {
				// Linear search over all products; with no match the cell is null.
				if (product.id == profile.productId) {
					return product.productName;
				}
			}
			return null;
		case 3:
			return profile.url;
		case 4:
			return profile.user;
		case 5:
			return profile.note;
		default:
			// Column indexes above 5 give null.
			return null;
		}
	}
}
