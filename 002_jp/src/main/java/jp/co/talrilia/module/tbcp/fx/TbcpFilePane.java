/*
 * A labelled two-row text area for one file path, which can be filled by typing, by dropping a
 * file onto it, or through a browse button that opens a file chooser filtered to CSV, TSV or any
 * file. The label text comes from the constructor argument, and other classes read the path
 * directly from filePathField.
 */
package jp.co.talrilia.module.tbcp.fx;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.stage.FileChooser;

import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.extension.FxxFilePathDndHelper;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.fx.XdtsProfileSelectPane;

/**
 * ファイル選択パネル
 *
 */
class TbcpFilePane extends FxBorderPane {

	FxFlowPane centerPane = new FxFlowPane(11);
	FxTextArea filePathField = new FxTextArea();
	/**
	 * Created with null; its action handler is attached later, in initComponent.
	 */
	FxButton fileBrowsButton = FxUtil.createBrowsButton(null);

	FileChooser fileChooser = new FileChooser();

	public TbcpFilePane(String name) throws Exception {
		initComponent(name);
	}

	protected void initComponent(String name) throws Exception {

		{
			// ファイルパス入力欄
			filePathField.setPrefColumnCount(140);
			filePathField.setPrefRowCount(2);
			FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(name), filePathField);
			// Uses the superclass's shared handler; actionPerformed below tells the buttons apart
			// by event source.
			fileBrowsButton.setOnAction(actionEventHandler);
			nodeUnit.addRightNodes(fileBrowsButton);
			centerPane.addNodeUnit(nodeUnit);
			this.setCenter(centerPane);

			setPrefHeight(60);

			// ドラッグ＆ドロップでファイルパスを入力
			FxxFilePathDndHelper dndTargetHelper = new FxxFilePathDndHelper();
			dndTargetHelper.setTextInputControl(filePathField, false);

		}

		// ファイル選択用
		fileChooser.getExtensionFilters().addAll(
			new FileChooser.ExtensionFilter(BcTableUtil.Extention.csv.name().toUpperCase()
				, "*." + BcTableUtil.Extention.csv
			),
			new FileChooser.ExtensionFilter(BcTableUtil.Extention.tsv.name().toUpperCase()
				, "*." + BcTableUtil.Extention.tsv
			),
			new FileChooser.ExtensionFilter("All", "*")
		);

	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == fileBrowsButton) {
			// The chooser is given the text currently in the field before the dialog opens.
			FxUtil.initFileChooser(fileChooser, filePathField.getText());
			File selectedFile = fileChooser.showOpenDialog(getScene().getWindow());
			// A cancelled dialog returns null and leaves the field unchanged.
			if (selectedFile != null) {
				filePathField.setText(selectedFile.getPath());
			}

		} else if (ev.getSource() == fileBrowsButton) {
			// プロファイル選択画面を表示
			XdtsProfileSelectPane profileSelectPane = new XdtsProfileSelectPane();
			profileSelectPane.show(getScene().getWindow());
		}
	}

}
