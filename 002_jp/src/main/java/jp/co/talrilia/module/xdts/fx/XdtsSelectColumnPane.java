/*
 * Editable three-column table of column name, alias and display order, with add-row and delete-row
 * buttons. The constructor builds the column and table models, but only temp creates and places
 * the table view, so temp must run before either button is pressed. Each add or delete changes the
 * BcTableModel, then wraps it in a fresh FxTableRowList that is handed to the view. The inner
 * table view records the clicked row in nextRowId. It enables delete only after a click lands on a
 * row, and any selection change disables it again.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TablePosition;
import javafx.scene.input.MouseEvent;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.table.FxTableRowList;
import jp.co.talrilia.fx.table.FxTableUtil;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.html.util.EtcHtmlUtil;

/**
 *<pre>
 * カラム選択クラス
 *</pre>
 */
class XdtsSelectColumnPane extends FxDecoratePane {

	/** 行追加ボタン **/
	FxButton addRowBbutton = new FxButton(BcWords.getInstance().addRow, FxImageHelper.createImageView_icon("add_64x64.png"));
	/** 行削除ボタン **/
	FxButton deleteRowBbutton = new FxButton(BcWords.getInstance().deleteRow, FxImageHelper.createImageView_icon("cancel_64x64.png"));
	/** テーブルカラムモデル **/
	BcTableColumnModel tableColumnModel;
	/** テーブルモデル **/
	BcTableModel tableModel;
	/** テーブル行リスト **/
	FxTableRowList tableRowList;
	/** テーブルビュー **/
	FxTableView tableView;
	/** 次の行 **/
	Number nextRowId;


	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsSelectColumnPane() throws Exception {
		super();

		// コントロールペイン
		addRowBbutton.setOnAction(actionEventHandler);
		getControlPane().addControl(addRowBbutton);
		deleteRowBbutton.setOnAction(actionEventHandler);
		getControlPane().addControl(deleteRowBbutton);

		// テーブルカラムモデルの作成
		tableColumnModel = createTableColumnModel();
		// The table model is shaped by the column model, so every row must hold its values in the
		// same order as the three columns.
		tableModel = new BcTableModel(tableColumnModel);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *<pre>
	 * テーブルビューを作成して配置する
	 *</pre>
	 */
	public void temp() throws Exception {

		// テーブル行リスト生成
		tableRowList = new FxTableRowList(tableModel);

		// テーブルビューの作成
		tableView = new InnerTableView();
		FxTableUtil.createColumn(tableColumnModel, tableView, null);
		// Single selection matches the delete step, which removes exactly one row index.
		tableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableView.setItems(tableRowList);
		tableView.setEditable(true);
		// With sorting off, the row index taken from a click matches the row's index in the model,
		// which the delete step relies on.
		FxTableUtil.setSortable(tableView, false);
		// Delete starts disabled; only a click on a row in InnerTableView enables it.
		this.deleteRowBbutton.setDisable(true);
		this.setCenter(tableView);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == this.addRowBbutton) {

			// 行入力を追加する
			List<Object> row = new ArrayList<Object>();
			// One value per column in column order: name and alias start empty and display order
			// starts at 0, since that column is marked non-nullable.
			row.add(null);
			row.add(null);
			row.add(Integer.valueOf(0));
			tableModel.addRow(row);

			// A new row list is built and set so the view shows the changed model; the previous
			// list object is dropped.
			tableRowList = new FxTableRowList(tableModel);
			tableView.setItems(tableRowList);

		} else if (ev.getSource() == this.deleteRowBbutton) {

			// 選択された行を削除する
			tableModel.removeRow(this.nextRowId.intValue());

			// The view is refreshed the same way after removal; nextRowId still holds the removed
			// index until the next click resets it.
			tableRowList = new FxTableRowList(tableModel);
			tableView.setItems(tableRowList);
		}
	}

	/**
	 *<pre>
	 * カラムモデルを生成する
	 *</pre>
	 * @return カラムモデル
	 */
	protected BcTableColumnModel createTableColumnModel() throws Exception {

		// テーブルカラム情報の作成
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		BcTableColumn tableColumn = null;

		MmdField mmdField = null;

		// カラム名
		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		// Every column is built the same way: a field giving label, Java type and columnCount,
		// marked editable, then appended, so the append order fixes the order of values in each
		// row.
		mmdField.fieldDisplay.displayName = BcWords.getInstance().columnName;
		mmdField.dataClass = String.class;
		mmdField.columnCount = 36;
		tableColumn.setMmdField(mmdField);
		tableColumn.isEditable = true;
		tableColumnModel.addColumn(tableColumn);

		// 別名
		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		mmdField.fieldDisplay.displayName = BcWords.getInstance().alias;
		mmdField.dataClass = String.class;
		mmdField.columnCount = 16;
		tableColumn.setMmdField(mmdField);
		tableColumn.isEditable = true;
		tableColumnModel.addColumn(tableColumn);

		// 表示順
		tableColumn = new BcTableColumn();
		mmdField = new MmdField();
		// Only this label is passed through toHtml before display.
		mmdField.fieldDisplay.displayName = EtcHtmlUtil.toHtml(BcWords.getInstance().displayOrder);
		mmdField.dataClass = Integer.class;
		mmdField.columnCount = 6;
		// Because display order is non-nullable, the add-row step fills it with 0 rather than
		// null.
		mmdField.nullable = BcConstants.Existence.FALSE.value;
		tableColumn.setMmdField(mmdField);
		tableColumn.isEditable = true;
		tableColumnModel.addColumn(tableColumn);

		return tableColumnModel;
	}

	/**
	 *<pre>
	 * 内部テーブルビュークラス
	 *</pre>
	 */
	class InnerTableView<S> extends FxTableView<S> {

		/**
		 *<pre>
		 * コンストラクタ
		 *</pre>
		 */
		public InnerTableView() throws Exception {
			super();
		}

		@Override
		public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList
				, final int prevRowId, final int nextRowId) throws Exception {
			super.rowSelectionChanged(tableView, rowIdList, prevRowId, nextRowId);
			// Any selection change disables delete; only rowSelected below can enable it again.
			XdtsSelectColumnPane.this.deleteRowBbutton.setDisable(true);
		 }

		@Override
		public void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev
				, boolean doubleClicked) throws Exception {
			super.rowSelected(tableView, tablePositionList, ev, doubleClicked);

			// Reset before reading the click so that no earlier index survives. When there is no
			// position, the button stays disabled.
			XdtsSelectColumnPane.this.nextRowId = -1;
			XdtsSelectColumnPane.this.deleteRowBbutton.setDisable(true);

			// With single selection, the first position is the clicked cell. For example, a click
			// on the third row stores 2, and the delete button then removes model row 2.
			TablePosition tablePosition = BcCollectionUtil.getFirst(tablePositionList);
			if (tablePosition != null) {
				XdtsSelectColumnPane.this.nextRowId = tablePosition.getRow();
				XdtsSelectColumnPane.this.deleteRowBbutton.setDisable(false);
			}
		}
    }
}
