/*
 * Builds a one-column Boolean table model, shows it in a real stage and fires the rendered check
 * box. It then expects the model's value to change from FALSE to TRUE. All JavaFX work runs inside
 * FxPlatform.runLater, and the value or any failure returns to the test thread through a
 * CompletableFuture.
 */
package jp.co.talrilia.fx.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.fx.FxPlatform;

/**
 * A tick in a Boolean column (the data sources to publish, for one) is written back to the table model.
 */
class FxTableCellTest {

	@Test
	void aTickedCheckBoxIsWrittenToTheModel() throws Exception {
		BcTableColumn column = new BcTableColumn();
		MmdField field = new MmdField();
		// A Boolean data class and an editable column are the settings that give the cell a check
		// box to click.
		field.dataClass = Boolean.class;
		column.setMmdField(field);
		column.isEditable = true;
		BcTableColumnModel columnModel = new BcTableColumnModel();
		columnModel.addColumn(column);
		BcTableModel model = new BcTableModel(columnModel);
		List<Object> row = new ArrayList<>();
		// The single row starts at FALSE, so reading TRUE afterwards proves the tick was written
		// back.
		row.add(Boolean.FALSE);
		model.addRow(row);

		CompletableFuture<Object> value = new CompletableFuture<>();
		FxPlatform.runLater(() -> {
			try {
				FxTableView tableView = new FxTableView();
				FxTableUtil.createColumn(columnModel, tableView, null);
				// The rows are an FxTableRowList over model, the same model read back after the
				// click.
				tableView.setItems(new FxTableRowList(model));
				tableView.setEditable(true);
				Stage stage = new Stage();
				stage.setScene(new Scene(tableView, 200, 100));
				// Showing the stage and laying out the table create the cells; before that, lookup
				// would find no check box.
				stage.show();
				tableView.layout();
				((CheckBox) tableView.lookup(".check-box")).fire();
				// The value is read on the FX thread right after fire, before the stage closes.
				value.complete(model.getValueAt(0, 0));
				stage.close();
			} catch (Throwable th) {
				// Any failure, such as lookup returning null, reaches the future, so get rethrows
				// it instead of waiting out the timeout.
				value.completeExceptionally(th);
			}
		});
		// get waits at most 30 seconds and wraps a failure from the FX thread in an
		// ExecutionException.
		assertEquals(Boolean.TRUE, value.get(30, TimeUnit.SECONDS));
	}
}
