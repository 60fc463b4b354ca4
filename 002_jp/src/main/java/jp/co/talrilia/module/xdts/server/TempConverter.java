/*
 * Rewrites a table model in place before it is used. The table name, every field's column name and
 * every index element's column name are lower-cased. Any column named name becomes name_, both in
 * the fields and in the indexes, so an index still points at the renamed field column.
 */
package jp.co.talrilia.module.xdts.server;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdIndex;
import jp.co.talrilia.base.mmd.MmdIndexElement;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.sql.context.XsqlConverter;

class TempConverter implements XsqlConverter {
	@Override
	public void conv(MmdModel mmdModel) {
		// The table name and every column name must be non-null, or toLowerCase throws
		// NullPointerException.
		mmdModel.tableName = mmdModel.tableName.toLowerCase();
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField mmdField = mmdModel.getField(i);
			mmdField.columnName = mmdField.columnName.toLowerCase();
			BcLogUtil.debug("mmdField.columnName=" + mmdField.columnName);
			// The name is already lower-cased here, so for example NAME becomes name and then
			// name_.
			if (mmdField.columnName.equalsIgnoreCase("name")) {
				mmdField.columnName = "name_";
				BcLogUtil.debug("conveted!!!!!!!!!");
			}
		}

		for (MmdIndex mmdIndex : mmdModel.indexMap.values())  {
			for (int i = 0; i < mmdIndex.indexElementList.size(); i++) {
				MmdIndexElement indexElement = mmdIndex.indexElementList.get(i);
				indexElement.columnName = indexElement.columnName.toLowerCase();
				// The same rename as for fields; without it an index would still name the old
				// column.
				if (indexElement.columnName.equalsIgnoreCase("name")) {
					indexElement.columnName = "name_";
					BcLogUtil.debug("conveted!!!!!!!!!");
				}
			}
		}
	}
}
