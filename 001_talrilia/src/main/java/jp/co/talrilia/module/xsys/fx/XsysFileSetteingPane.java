/*
 * JavaFX pane for choosing an input file: a label, a two-row path area that takes typed or dropped
 * paths, and a browse button. The button's handler opens a file chooser starting from the current
 * path and writes the chosen file's path back into the area.
 */
package jp.co.talrilia.module.xsys.fx;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.stage.FileChooser;

import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.extension.FxxFilePathDndHelper;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;

/**
 * 入力ファイルの指定欄: 見出し、パス欄 (入力・ドラッグ＆ドロップ可)、参照ボタン.
 */
public class XsysFileSetteingPane extends FxBorderPane {

	FxFlowPane centerPane = new FxFlowPane(11);

	public FxTextArea filePathField = new FxTextArea();

	FxButton fileBrowsButton = FxUtil.createBrowsButton(null);

	FileChooser fileChooser = new FileChooser();

	/**
	 * @param name 見出し
	 */
	public XsysFileSetteingPane(String name) throws Exception {
		// Sized for long paths: 60 columns by 2 rows.
		filePathField.setPrefColumnCount(60);
		filePathField.setPrefRowCount(2);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(name), filePathField);
		// Button events reach actionPerformed through the pane's actionEventHandler.
		fileBrowsButton.setOnAction(actionEventHandler);
		nodeUnit.addRightNodes(fileBrowsButton);
		centerPane.addNodeUnit(nodeUnit);
		setCenter(centerPane);

		// Attaches drag-and-drop handling to the path area.
		FxxFilePathDndHelper dndHelper = new FxxFilePathDndHelper();
		dndHelper.setTextInputControl(filePathField, false);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		// The base class sees the event first; only the browse button is handled here.
		super.actionPerformed(ev);
		if (ev.getSource() == fileBrowsButton) {
			// 欄のパスから選び始める. 取り消したときは欄を変えない
			FxUtil.initFileChooser(fileChooser, filePathField.getText());
			File selectedFile = fileChooser.showOpenDialog(getScene().getWindow());
			if (selectedFile != null) {
				filePathField.setText(selectedFile.getPath());
			}
		}
	}
}
