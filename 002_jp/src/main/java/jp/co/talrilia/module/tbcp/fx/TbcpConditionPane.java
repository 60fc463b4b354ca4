/*
 * Builds a settings form of two titled groups placed side by side: output format (Excel workbook,
 * CSV file) and options (comment, open result file). getCondition copies the four check box states
 * into a new TbcpCondition, and setCondition writes one back into the boxes. A listener on the
 * workbook box enables the comment label and box only while workbook output is selected, so the
 * comment option depends on that choice. setCondition flips the workbook box before setting its
 * real value so that this listener always runs and the enabled state matches the loaded value.
 */
package jp.co.talrilia.module.tbcp.fx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.HBox;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.layout.FxTitledPane;
import jp.co.talrilia.module.tbcp.common.TbcpCondition;
import jp.co.talrilia.module.tbcp.common.TbcpWords;

/**
 * 設定条件パネル
 *
 */
class TbcpConditionPane extends FxBorderPane {

	/**
	 * Despite its name this is an HBox, so the two titled panes sit next to each other, 8 pixels
	 * apart.
	 */
	HBox vBox = new HBox();

	FxTitledPane titledPane1 = new FxTitledPane();

	FxCheckBox workbookCheckBox = new FxCheckBox();
	FxCheckBox csvCheckBox = new FxCheckBox();

	FxTitledPane titledPane2 = new FxTitledPane();

	/**
	 * Kept as a field rather than created inline because the workbook listener must disable and
	 * enable it.
	 */
	FxLabel commentLabel = new FxLabel(TbcpWords.getInstance().comment_the_difference_comparison_target);
	FxCheckBox commentCheckBox = new FxCheckBox();
	FxCheckBox fileOpenCheckBox = new FxCheckBox();

	public TbcpConditionPane() throws Exception {

		FxFlowPane centerPane1 = new FxFlowPane(11);
		{
			// 出力形式
			centerPane1.setPrefWidth(400);
			centerPane1.setPrefHeight(70);
			titledPane1.setTitle(BcWords.getInstance().output);
			titledPane1.setContentNode(centerPane1);

			FxNodeUnit nodeUnit;
			// Excelブック
			nodeUnit = new FxNodeUnit(new FxLabel(TbcpWords.getInstance().excel_workbook), workbookCheckBox);
			centerPane1.addNodeUnit(nodeUnit);
			// Unchecking workbook output disables the comment option and checking it re-enables
			// it; the listener fires only when the value actually changes, which setCondition
			// relies on.
			workbookCheckBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					commentLabel.setDisable(!newValue);
					commentCheckBox.setDisable(!newValue);
				}
			});// CSVファイル
			nodeUnit = new FxNodeUnit(new FxLabel(TbcpWords.getInstance().csv_file), csvCheckBox);
			centerPane1.addNodeUnit(nodeUnit);
		}

		{
			// オプション
			FxFlowPane centerPane = new FxFlowPane(11);
			// The options group copies the output group's preferred size (400 by 70) so the two
			// panes line up.
			centerPane.setPrefWidth(centerPane1.getPrefWidth());
			centerPane.setPrefHeight(centerPane1.getPrefHeight());
			titledPane2.setTitle(BcWords.getInstance().options);
			titledPane2.setContentNode(centerPane);

			FxNodeUnit nodeUnit;
			// コメント
			nodeUnit = new FxNodeUnit(commentLabel, commentCheckBox);
			centerPane.addNodeUnit(nodeUnit);

			// 実行結果ファイルを開く
			nodeUnit = new FxNodeUnit(new FxLabel(TbcpWords.getInstance().open_resul_file), fileOpenCheckBox);
			centerPane.addNodeUnit(nodeUnit);
		}

		vBox.setSpacing(8);
		vBox.getChildren().addAll(titledPane1, titledPane2);
		this.setCenter(vBox);
	}

	/**
	 * A fresh entity is created on each call; the comment flag is copied even while its box is
	 * disabled.
	 */
	public TbcpCondition getCondition() throws Exception {
		TbcpCondition entity = new TbcpCondition();
		// Excelブック
		entity.workbook = workbookCheckBox.isSelected();
		// CSVファイル
		entity.csv = csvCheckBox.isSelected();
		// コメント
		entity.comment = commentCheckBox.isSelected();
		// 実行結果ファイルを開く
		entity.fileOpen = fileOpenCheckBox.isSelected();

		return entity;
	}

	public void setCondition(TbcpCondition entity) throws Exception {
		// Excelブック
		// リスナーを必ず発火させるためExcelブックチェックを一度反転してから実際の値にSetする
		workbookCheckBox.setSelected(!entity.workbook);
		// With entity.workbook false, the box goes to true and then to false, so the listener sees
		// false and disables the comment controls even if the box was already unchecked.
		workbookCheckBox.setSelected(entity.workbook);
		// CSVファイル
		csvCheckBox.setSelected(entity.csv);
		// コメント
		commentCheckBox.setSelected(entity.comment);
		// 実行結果ファイルを開く
		fileOpenCheckBox.setSelected(entity.fileOpen);
	}

}
