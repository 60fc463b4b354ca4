/*
 * Shows a table model in a new window. On the FX platform thread it builds columns from the
 * model's column model, wraps the rows in an FxTableRowList, and hands the table and the
 * difference map to a TbcpTempPane. Errors while building are logged rather than passed to the
 * caller, because the work runs later.
 */
package jp.co.talrilia.module.tbcp.fx;

import java.util.Map;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcDifference;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.table.FxTableRowList;
import jp.co.talrilia.fx.table.FxTableUtil;
import jp.co.talrilia.fx.table.FxTableView;

public class TbcpTableDiff extends BcLoggableObject {

	/**
	 * Returns as soon as the work is queued; the window appears afterward.
	 */
	public void showTable(final BcTableModel tableModel, final Map<String, BcDifference> diffMap) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					FxTableView tableView = new FxTableView();

					//カラムの作成
					FxTableUtil.createColumn(tableModel.getTableColumnModel(), tableView, null);

					//レコードの追加
					FxTableRowList tableRowList = new FxTableRowList(tableModel);
					tableView.setItems(tableRowList);

					//テーブルを表示
					TbcpTempPane csvDiffPane = new TbcpTempPane(tableView, diffMap);

					csvDiffPane.show();
				} catch (Exception ex) {
					// Caught here because Runnable.run cannot throw checked exceptions, so
					// showTable never reports these errors.
					BcLogUtil.error(ex);
				}
			}
		});
	}
}
