/*
 * Lays out the noun-finder condition as two titled groups side by side, one with the language
 * check boxes and one with the open-result-file option. It converts between the three check boxes
 * and a NufdCondition: getCondition reads the boxes into a new condition, and setCondition writes
 * a condition back into them, so the pane keeps no condition object of its own.
 */
package jp.co.talrilia.module.nufd.fx;

import javafx.scene.layout.HBox;

import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.layout.FxTitledPane;
import jp.co.talrilia.module.nufd.common.NufdCondition;
import jp.co.talrilia.module.tbcp.common.TbcpWords;

/**
 * 条件パネル: 検出する言語 (日本語・英語) と、結果ファイルを開くか.
 */
class NufdConditionPane extends FxBorderPane {

	FxCheckBox jpCheckBox = new FxCheckBox();

	FxCheckBox enCheckBox = new FxCheckBox();

	FxCheckBox fileOpenCheckBox = new FxCheckBox();

	/**
	 * @param instructionPane このパネルを置く指示パネル
	 */
	NufdConditionPane(NufdInstructionPane instructionPane) throws Exception {
		FxFlowPane languagePane = new FxFlowPane(11);
		languagePane.setPrefWidth(400);
		languagePane.setPrefHeight(70);
		// Labels use the ISO 639 enum constant names, so they read "Japanese" and "English"
		// whatever the locale.
		languagePane.addNodeUnit(new FxNodeUnit(new FxLabel(BcISO.ISO_639.Japanese.name()), jpCheckBox));
		languagePane.addNodeUnit(new FxNodeUnit(new FxLabel(BcISO.ISO_639.English.name()), enCheckBox));
		FxTitledPane titledPane1 = new FxTitledPane();
		titledPane1.setTitle(BcWords.getInstance().language);
		titledPane1.setContentNode(languagePane);

		FxFlowPane optionPane = new FxFlowPane(11);
		// The option group copies the language group's preferred size, so both titled panes are
		// 400 by 70.
		optionPane.setPrefWidth(languagePane.getPrefWidth());
		optionPane.setPrefHeight(languagePane.getPrefHeight());
		// 実行結果ファイルを開く (CSV比較と同じ語)
		optionPane.addNodeUnit(new FxNodeUnit(new FxLabel(TbcpWords.getInstance().open_resul_file), fileOpenCheckBox));
		FxTitledPane titledPane2 = new FxTitledPane();
		titledPane2.setTitle(BcWords.getInstance().options);
		titledPane2.setContentNode(optionPane);

		HBox hBox = new HBox(8, titledPane1, titledPane2);
		setCenter(hBox);
	}

	/**
	 * チェックボックスから新しい条件を作る. ファイルと出力先は呼び出し側が入れる.
	 */
	public NufdCondition getCondition() throws Exception {
		NufdCondition condition = new NufdCondition();
		condition.jp = jpCheckBox.isSelected();
		condition.en = enCheckBox.isSelected();
		condition.fileOpen = fileOpenCheckBox.isSelected();
		return condition;
	}

	/**
	 * The condition must not be null; each box takes the matching field's value directly.
	 */
	public void setCondition(NufdCondition condition) throws Exception {
		jpCheckBox.setSelected(condition.jp);
		enCheckBox.setSelected(condition.en);
		fileOpenCheckBox.setSelected(condition.fileOpen);
	}
}
